package com.jalrevex.math.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrevex.math.R;
import com.jalrevex.math.Waits;
import com.jalrevex.math.analysis.DailyReporter;
import com.jalrevex.math.module.User;
import com.jalrevex.math.webjs.jsbridge.WebActivity;
import com.jalrevex.math.widget.AutoScrollViewPager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private HomeFragment mHome;

    @Before
    public void setUp() throws Exception {
        Waits.startServer();
    }

    private void launch() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mHome = (HomeFragment) mActivity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    private Intent click(int id) {
        mActivity.findViewById(id).performClick();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /** J2: server banners follow the placeholder, pages turn every 4 s, a tap opens the link. */
    @Test
    public void loadsBannersAndTurnsPages() throws Exception {
        launch();
        AutoScrollViewPager pager = mActivity.findViewById(R.id.pager);
        Waits.until(() -> pager.getAdapter().getCount() == 3);
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, pager.getCurrentItem());
        ImageView shown = (ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        Waits.until(() -> shown.getDrawable() != null);
        shown.performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.app-host.example/html/banner1.html", intent.getStringExtra("url"));
    }

    /** Banner answers with a code other than 1, and network errors, keep the placeholder alone. */
    @Test
    public void bannerFailuresKeepPlaceholder() throws Exception {
        launch();
        Field request = HomeFragment.class.getDeclaredField("mBannerInfoRequest");
        request.setAccessible(true);
        Field listener = com.android.volley.Request.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        @SuppressWarnings("unchecked")
        Response.ResponseListener<JSONObject> l =
                (Response.ResponseListener<JSONObject>) listener.get(request.get(mHome));
        AutoScrollViewPager pager = mActivity.findViewById(R.id.pager);
        int count = pager.getAdapter().getCount();
        l.onResponse(new JSONObject("{\"code\":0,\"banners\":[{\"imageUrl\":\"x\"}]}"));
        l.onErrorResponse(new VolleyError(new java.io.IOException()));
        assertEquals(count, pager.getAdapter().getCount());
    }

    /** J3: each entry opens its screen; 学作文 hands the signed-in user to the page. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        launch();
        assertEquals(CameraActivity.class.getName(), click(R.id.action_search_photo).getComponent().getClassName());
        int[] webEntries = {R.id.action_search_papers, R.id.action_mingshi_ketang, R.id.action_learn_circle};
        for (int i = 0; i < 3; i++) {
            Intent web = click(webEntries[i]);
            assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(String.valueOf(i), web.getStringExtra("page_type"));
        }
        Intent favorite = click(R.id.action_favorite);
        assertEquals(FavoriteActivity.class.getName(), favorite.getComponent().getClassName());
        assertTrue(favorite.getBooleanExtra("favorite", false));
        assertEquals(Intent.ACTION_SEND, favorite.getAction());

        Activity papers = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent().putExtra("url", "http://a.example/").putExtra("page_type", "1")).setup().get();
        assertEquals("http://a.example/", shadowOf((WebView) papers.findViewById(R.id.web_view)).getLastLoadedUrl());

        Intent composition = click(R.id.action_search_composition);
        assertNull(composition.getSerializableExtra("args-user-info"));
        mActivity.getContentResolver().insert(com.jalrevex.math.content.JYContract.Users.CONTENT_URI,
                new User(new JSONObject("{\"id\":7,\"mobile\":\"13912345678\",\"school\":\"一中\"}")).contentValues());
        mController.pause().resume();
        composition = click(R.id.action_search_composition);
        assertEquals("13912345678", ((User) composition.getSerializableExtra("args-user-info")).mMobile);
        WebView page = Robolectric.buildActivity(WebActivity.class, composition).setup().get().findViewById(R.id.web_view);
        assertEquals("http://mobile.miaobi100.com", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("jsbridge"));
    }

    /** J4: the guide shows once and a tap hides it; the new-tips label follows the drawer's badges. */
    @Test
    public void guideShowsOnceAndLabelFollowsBadges() throws Exception {
        launch();
        assertNull(mActivity.findViewById(R.id.vs_guider));
        View guide = ((android.view.ViewGroup) mHome.getView()).getChildAt(1);
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ab_new_label).getVisibility());
        mController.pause().stop().destroy();

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("feedback_new", false).commit();
        launch();
        assertNotNull(mActivity.findViewById(R.id.vs_guider));
        assertEquals(View.GONE, mActivity.findViewById(R.id.ab_new_label).getVisibility());
    }

    /** J16: home's clicks are stored for the day when home is destroyed. */
    @Test
    public void savesDailyReportOnDestroy() throws Exception {
        DailyReporter.getInstance().saveReport();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
        launch();
        click(R.id.action_search_photo);
        click(R.id.action_search_photo);
        click(R.id.action_favorite);
        mController.pause().stop().destroy();
        JSONObject report = new JSONObject(prefs.getString("daily_report_"
                + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()), "{}"));
        assertEquals(2, report.getInt("home_camera"));
        assertEquals(2, report.getInt("camera_from_home"));
        assertEquals(1, report.getInt("home_favorite"));
    }

    /** Child request codes carry the child's index; results go back to it, or to super when unknown. */
    @Test
    public void routesChildRequestCodes() throws Exception {
        launch();
        ResultChild child = new ResultChild();
        mHome.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();
        int index = mHome.getChildFragmentManager().getFragments().indexOf(child);
        mHome.startActivityFromChildFragment(child, new Intent(mActivity, AboutActivity.class), 5);
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(((index + 1) << 8) + 5, started.requestCode & 0xffff);
        mHome.onActivityResult(((index + 1) << 8) + 5, Activity.RESULT_OK, null);
        assertEquals(5, child.mRequestCode);
        child.mRequestCode = -1;
        mHome.onActivityResult((99 << 8) + 5, Activity.RESULT_OK, null);
        assertEquals(-1, child.mRequestCode);
    }

    public static class ResultChild extends Fragment {
        int mRequestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mRequestCode = requestCode;
        }
    }
}
