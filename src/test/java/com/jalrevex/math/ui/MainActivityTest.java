/*
 * Drives MainActivity under Robolectric, with Waits.startServer() called first, and checks its
 * drawer, exit confirmation, update checks, badges and login entry. setUp builds a fresh
 * controller for each test, but the activity is only created in launch. That gap lets a test first
 * seed the activity's preferences or the shared feedback conversation and then launch. Simulated
 * time moves only when the main looper is idled, and Waits is used where the work finishes off the
 * main thread. UmengUpdateAgent keeps its response in static state, so tearDown puts it back to
 * status 1, which SettingsTest maps to the no-update toast.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalrevex.math.R;
import com.jalrevex.math.Waits;
import com.jalrevex.math.content.JYContract;
import com.jalrevex.math.module.User;
import com.jalrevex.math.push.NotificationService;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.DevReply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Built in setUp but not yet created; launch runs its lifecycle.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        Waits.startServer();
        mController = Robolectric.buildActivity(MainActivity.class);
        // Fetched before setup(), so tests can write values here that the activity reads when it
        // is created.
        mPrefs = mController.get().getPreferences();
    }

    @After
    public void tearDown() {
        // The response is set through a static call and would otherwise carry into the next test's
        // launch.
        UmengUpdateAgent.setResponse(1, null);
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; idling then runs whatever
        // it posted to the main looper.
        mActivity = mController.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        // Throws NullPointerException if the id is not in the current layout.
        return mActivity.findViewById(id).getVisibility();
    }

    /** Robolectric does not draw, so the drawer's slide is stepped as drawing would. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms is 960 ms of simulated time, enough for the slide to finish.
        // computeScroll is what advances the drawer's scroller each frame, so idling alone would
        // leave it mid-slide.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Home and drawer; the title opens the drawer, back closes it, back twice within 2 s exits. */
    @Test
    public void startsHomeWithDrawerAndConfirmsExit() {
        launch();
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        mActivity.findViewById(R.id.ab_title).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it and shows no toast.
        mActivity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowToast.getLatestToast());

        // With the drawer closed, the first back shows the confirm tip instead of finishing.
        mActivity.onBackPressed();
        assertEquals(mActivity.getString(R.string.exit_confirm_tips), ShadowToast.getTextOfLatestToast());
        // 2100 ms is just past the 2 s window, so the next back counts as a first press again and
        // shows a second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // Pressed right after, within the window, so this one finishes.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    /** An update for another channel clears the badge, one for ours shows the dialog; once a day. */
    @Test
    public void checksForcedUpdateOncePerDay() throws Exception {
        // Set before launch, so the check made on start gets version 1.3.0.
        UmengUpdateAgent.setResponse(0, "1.3.0");
        launch();
        // The stored check time shows the check has run; it finishes off the main thread, hence
        // the wait.
        Waits.until(() -> mPrefs.contains("umeng_update_time"));
        assertEquals(View.GONE, visibility(R.id.drawer_settings_badge));

        UmengUpdateAgent.setResponse(0, "1.2.0");
        // Pausing and resuming triggers a new check, now answered with 1.2.0. The badge is
        // expected to show, but no dialog.
        mController.pause().resume();
        Waits.settle(300);
        assertEquals(View.VISIBLE, visibility(R.id.drawer_settings_badge));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Zeroing the stored time undoes the once-a-day mark.
        mPrefs.edit().putLong("umeng_update_time", 0).commit();
        // The result is delivered directly and the activity is then paused. The time must still be
        // 0 after 300 ms, so nothing is recorded while paused, and the dialog only comes after
        // resume.
        mActivity.onUpdateReturned(0, new UpdateResponse("1.2.0"));
        mController.pause();
        Waits.settle(300);
        assertEquals(0, mPrefs.getLong("umeng_update_time", 0));
        mController.resume();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** Developer replies and pushed messages show their badges and the home's new-tips flag. */
    @Test
    public void badgesFollowFeedbackAndPushes() {
        // Seeded before launch; feedback_new starts false so the test can see launch set it.
        mPrefs.edit().putString("feedback_default_time", "12-01 08:00").putBoolean("feedback_new", false).commit();
        // FeedbackAgent hands out one static conversation, so this reply is what the activity's
        // sync returns at launch.
        new FeedbackAgent(mController.get()).getDefaultConversation().addDevReply(new DevReply("已修复"));
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.drawer_feedback_badge));
        assertTrue(mPrefs.getBoolean("feedback_new", false));
        assertTrue(mActivity.hasNewTips());

        // Scoped to the app's package, as XGPushManager's own broadcasts are; idling delivers it.
        mActivity.sendBroadcast(new Intent(XGPushManager.ACTION_PUSH_MESSAGE).setPackage(mActivity.getPackageName())
                .putExtra(XGPushManager.EXTRA_TITLE, "通知").putExtra(XGPushManager.EXTRA_CONTENT, "新题库上线"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.drawer_notification_badge));
        assertEquals(1, NotificationService.getInstance(mActivity).getUnreadCount());
    }

    /** The user header opens login, or the profile once signed in; the settings entry opens settings. */
    @Test
    public void drawerOpensLoginProfileAndSettings() throws Exception {
        launch();
        TextView header = mActivity.findViewById(R.id.drawer_user);
        // Before any user row exists, the header offers sign-in, and clicking it starts an
        // activity with no user extra.
        assertEquals(mActivity.getString(R.string.drawer_sign_in), header.getText().toString());
        assertFalse(mActivity.isLogin());
        header.performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivity().getSerializableExtra("user"));

        // A users row holding only a mobile number is enough for isLogin; pause and resume make
        // the activity reload it.
        mActivity.getContentResolver().insert(JYContract.Users.CONTENT_URI,
                new User(new JSONObject("{\"mobile\":\"13611112222\"}")).contentValues());
        mController.pause().resume();
        assertEquals("13611112222", header.getText().toString());
        assertTrue(mActivity.isLogin());
        header.performClick();
        // The profile activity gets the signed-in User as a serializable extra.
        assertEquals("13611112222",
                ((User) shadowOf(mActivity).getNextStartedActivity().getSerializableExtra("user")).mMobile);
        mActivity.findViewById(R.id.drawer_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The versions list is stored as a string value, not a JSONArray, and version 2 appears twice,
     * once with a space after the comma.
     */
    @Test
    public void checkForceUpdateRules() throws Exception {
        launch();
        // An inner class, so it needs an activity instance; null is passed as its constructor
        // argument, which these checks must not reach.
        MainActivity.CheckUpdateRequestListener listener = mActivity.new CheckUpdateRequestListener(null);
        JSONObject versions = new JSONObject().put("versions", "[{'version':'1','channels':''},"
                + "{'version':'2','channels':'a, b'},{'version':'2','channels':''},{'version':'3','channels':'a,b'}]");
        // Expected: version 1, whose entry has empty channels, forces channel b; version 3 forces
        // only the channels it lists, so b but not c.
        assertTrue(listener.checkForceUpdate(versions, "1", "b"));
        assertTrue(listener.checkForceUpdate(versions, "3", "b"));
        assertFalse(listener.checkForceUpdate(versions, "3", "c"));
        // Version 2 is expected not to force b, although one of its entries has empty channels and
        // the other lists "a, b". Version 4, which has no entry, is expected not to force either.
        assertFalse(listener.checkForceUpdate(versions, "2", "b"));
        assertFalse(listener.checkForceUpdate(versions, "4", "b"));
    }
}
