/*
 * Drives the home screen of MainActivity against the stub API server. It covers banner paging,
 * failed banner replies, the entry buttons and what they launch, the one-time guide, daily click
 * reports and request-code routing for child fragments. Each test starts from a fresh launch. The
 * click helper returns the intent a click started, so tests can check its target.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrevex.math.R;
import com.jalrevex.math.Waits;
import com.jalrevex.math.analysis.DailyReporter;
import com.jalrevex.math.content.JYContract;
import com.jalrevex.math.module.User;
import com.jalrevex.math.webjs.jsbridge.WebActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private HomeFragment mHome;

    @Before
    public void setUp() throws Exception {
        Waits.startServer();
        launch();
    }

    private void launch() {
        // setup runs the activity through create, start and resume, so the fragment's view exists.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Looked up by its tag; a different tag would leave mHome null.
        mHome = (HomeFragment) mActivity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    private Intent click(int id) {
        mActivity.findViewById(id).performClick();
        // Returns the intent the click started, or null if it started none.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /** The server's banners follow the placeholder, pages turn every 4 s, a tap opens the link. */
    @Test
    public void loadsBannersAndTurnsPages() throws Exception {
        ViewPager pager = mActivity.findViewById(R.id.pager);
        // Waits until the stub's banners have been added after the placeholder, making 3 pages.
        Waits.until(() -> pager.getAdapter().getCount() == 3);
        // Advances the main looper's clock by 4 s, which fires one auto-scroll turn, from page 0
        // to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, pager.getCurrentItem());
        // Expects instantiateItem to hand back the fragment already shown at position 1.
        View banner = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        // The image loads asynchronously, so the click waits for its drawable.
        Waits.until(() -> ((ImageView) banner).getDrawable() != null);
        banner.performClick();
        assertEquals("http://www.app-host.example/html/banner1.html",
                shadowOf(mActivity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void bannerFailuresKeepPlaceholder() throws Exception {
        // Reflection reaches the fragment's private banner request and then the request's private
        // listener, so replies can be fed in without the network.
        Field request = HomeFragment.class.getDeclaredField("mBannerInfoRequest");
        Field field = Request.class.getDeclaredField("mListener");
        request.setAccessible(true);
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Response.ResponseListener<JSONObject> listener =
                (Response.ResponseListener<JSONObject>) field.get(request.get(mHome));
        ViewPager pager = mActivity.findViewById(R.id.pager);
        int count = pager.getAdapter().getCount();
        // First a reply with one banner, then a network error; the page count must stay as it was
        // before both.
        listener.onResponse(new JSONObject("{\"code\":0,\"banners\":[{\"imageUrl\":\"x\"}]}"));
        listener.onErrorResponse(new VolleyError(null));
        assertEquals(count, pager.getAdapter().getCount());
    }

    /** Each entry opens its screen; 学作文 hands a signed-in user to the page. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        // The photo entry opens CameraActivity, and the favorite entry starts a send intent.
        assertEquals(CameraActivity.class.getName(), click(R.id.action_search_photo).getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, click(R.id.action_favorite).getAction());
        Intent papers = click(R.id.action_search_papers);
        // Runs the started intent to see which page the web screen loads.
        WebView web = Robolectric.buildActivity(CommonWebActivity.class, papers).setup().get().findViewById(R.id.web_view);
        assertEquals("http://m.papers.example/tk/?partner=wechat", shadowOf(web).getLastLoadedUrl());

        // No user is stored yet, so the composition intent carries no user extra.
        assertNull(click(R.id.action_search_composition).getSerializableExtra("args-user-info"));
        // Stores a user through the content provider; the pause and resume below make the home
        // screen read it again.
        mActivity.getContentResolver().insert(JYContract.Users.CONTENT_URI,
                new User(new JSONObject("{\"id\":7,\"mobile\":\"13912345678\"}")).contentValues());
        mController.pause().resume();
        Intent composition = click(R.id.action_search_composition);
        web = Robolectric.buildActivity(WebActivity.class, composition).setup().get().findViewById(R.id.web_view);
        assertEquals("http://mobile.miaobi100.com", shadowOf(web).getLastLoadedUrl());
        // With the user extra present, WebActivity registers the jsbridge object before loading.
        assertNotNull(shadowOf(web).getJavascriptInterface("jsbridge"));
    }

    /** The guide shows once and a tap hides it; the new-tips label follows the drawer's badges. */
    @Test
    public void guideShowsOnceAndLabelFollowsBadges() {
        // The guide overlay is taken to be the second child of the fragment's root.
        View guide = ((ViewGroup) mHome.getView()).getChildAt(1);
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ab_new_label).getVisibility());
        // Clearing the badge flag before the relaunch should hide the new-tips label.
        mActivity.getPreferences().edit().putBoolean("feedback_new", false).commit();
        mController.pause().stop().destroy();
        launch();
        // The view stub is still in the tree, so the guide was not inflated on the second launch.
        assertNotNull(mActivity.findViewById(R.id.vs_guider));
        assertEquals(View.GONE, mActivity.findViewById(R.id.ab_new_label).getVisibility());
    }

    /** Home's clicks are stored for the day when home is destroyed. */
    @Test
    public void savesDailyReportOnDestroy() {
        // Keys are "daily_report_" plus today's yyyyMMdd and "_", followed by the counter name.
        String day = "daily_report_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + "_";
        // Flushes counts left from earlier activity; clearing the preferences next leaves only
        // this test's clicks.
        DailyReporter.getInstance().saveReport();
        mActivity.getPreferences().edit().clear().commit();
        click(R.id.action_search_photo);
        click(R.id.action_search_photo);
        click(R.id.action_favorite);
        // Destroying the activity destroys home, which writes the day's counts.
        mController.pause().stop().destroy();
        assertEquals(2, mActivity.getPreferences().getInt(day + "home_camera", 0));
        assertEquals(1, mActivity.getPreferences().getInt(day + "home_favorite", 0));
    }

    @Test
    public void routesChildRequestCodes() {
        ResultChild child = new ResultChild();
        mHome.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();
        // Child index plus one goes in bits 8 and up, and the child's own code in the low 8 bits:
        // index 0 gives (1 << 8) + 5 = 261.
        int code = ((mHome.getChildFragmentManager().getFragments().indexOf(child) + 1) << 8) + 5;
        mHome.startActivityFromChildFragment(child, new Intent(mActivity, AboutActivity.class), 5);
        // Masked to 16 bits because the fragment framework puts its own routing bits above them to
        // bring the result back to home.
        assertEquals(code, shadowOf(mActivity).getNextStartedActivityForResult().requestCode & 0xffff);
        // Home decodes 261 back to child index 0 and passes code 5 to that child.
        mHome.onActivityResult(code, Activity.RESULT_OK, null);
        assertEquals(5, child.mRequestCode);
        child.mRequestCode = -1;
        // This code points at index 98, which holds no child, so the result reaches nobody and the
        // child keeps -1.
        mHome.onActivityResult((99 << 8) + 5, Activity.RESULT_OK, null);
        assertEquals(-1, child.mRequestCode);
    }

    /**
     * Records the last request code it received.
     */
    public static class ResultChild extends Fragment {
        int mRequestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mRequestCode = requestCode;
        }
    }
}
