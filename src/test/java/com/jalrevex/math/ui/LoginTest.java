/*
 * Drives LoginActivity against the stub API server: a new phone signing in and adding a school, a
 * bound phone being changed from the profile, and each branch of the server's reply. The stub
 * records the SMS code it would send, so sendCode reads it back and types it in as a user would.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.CheckedTextView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.android.volley.VolleyError;
import com.jalrevex.math.R;
import com.jalrevex.math.Waits;
import com.jalrevex.math.content.JYContract;
import com.jalrevex.math.module.User;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ActivityController<LoginActivity> mController;
    private LoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Waits.startServer();
    }

    private void launch(User user) {
        // The "user" extra picks the flow: null starts a new sign-in, and a user opens the
        // profile.
        mController = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("user", user)).setup();
        mActivity = mController.get();
    }

    private Fragment shown() {
        // The fragment now in the container shows which step the flow has reached.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private TextView view(int id) {
        return mActivity.findViewById(id);
    }

    private void assertToast(int resId) {
        assertEquals(mActivity.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    private void sendCode(String phone) throws Exception {
        view(R.id.tel_view).setText(phone);
        view(R.id.verification_timer).performClick();
        // Waits until the stub has issued a code for that number.
        Waits.until(() -> ApiServer.smsCode(phone) != null);
        view(R.id.verification_code).setText(ApiServer.smsCode(phone));
    }

    private String savedUser(String column) {
        Cursor c = mActivity.getContentResolver().query(
                Uri.withAppendedPath(JYContract.Users.CONTENT_URI, "0"), null, null, null, null);
        assertTrue(c.moveToFirst());
        String value = c.getString(c.getColumnIndexOrThrow(column));
        c.close();
        return value;
    }

    /** A new phone gets a code (with the 60 s countdown), logs in with Enter, then enters its school. */
    @Test
    public void newUserLogsInAndEntersSchool() throws Exception {
        launch(null);
        // With an empty phone field, the timer only shows a warning.
        view(R.id.verification_timer).performClick();
        assertToast(R.string.mobile_check_tips);
        view(R.id.tel_view).setText("13912340001");
        // Both key down and key up are sent; only one toast results, making two in all.
        view(R.id.tel_view).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view(R.id.tel_view).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertToast(R.string.please_input_auth_code);
        assertEquals(2, ShadowToast.shownToastCount());
        CheckedTextView timer = mActivity.findViewById(R.id.verification_timer);
        sendCode("13912340001");
        // After the code is sent, the timer is disabled and counts down from 60.
        assertFalse(timer.isEnabled());
        assertEquals(mActivity.getString(R.string.get_auth_code) + "(60\")", timer.getText().toString());
        // Sixty simulated seconds end the countdown and re-enable the timer with the re-get text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(timer.isEnabled());
        assertEquals(mActivity.getString(R.string.reget_auth_code), timer.getText().toString());

        // Enter in the code field submits the login.
        view(R.id.verification_code).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Waits.until(() -> shown() instanceof SchoolFragment);
        // A new user is saved with the phone and is asked for a school next.
        assertEquals("13912340001", savedUser("mobile"));

        view(R.id.school_input).setText("实验中学");
        view(R.id.school_confirm).performClick();
        assertEquals("实验中学", savedUser("school"));
        // Confirming the school starts the main screen and finishes the login activity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
        mController.destroy();
        // Destroying the activity must leave no location update listeners registered.
        assertTrue(shadowOf(mActivity.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    /** From the profile, the bound phone moves to a new number, which the profile then shows. */
    @Test
    public void changesBoundPhone() throws Exception {
        User user = new User(new JSONObject("{\"id\":2,\"mobile\":\"13700137000\",\"school\":\"上海市实验学校\"}"));
        launch(user);
        // The same user is stored, so the saved row can be checked afterwards.
        mActivity.getContentResolver().insert(JYContract.Users.CONTENT_URI, user.contentValues());
        assertEquals("13700137000", view(R.id.profile_mobile).getText().toString());
        view(R.id.profile_change_phone).performClick();
        // Lets the fragment swap run.
        shadowOf(Looper.getMainLooper()).idle();
        // In change mode the login button shows the sure_change text, and the phone field starts
        // empty.
        assertEquals(mActivity.getString(R.string.sure_change), view(R.id.login).getText().toString());
        assertEquals("", view(R.id.tel_view).getText().toString());
        assertNotNull(view(R.id.change_tips));
        // Entering the number that is already bound gets a change-specific warning instead of a
        // code.
        view(R.id.tel_view).setText("13700137000");
        view(R.id.verification_timer).performClick();
        assertToast(R.string.mobile_change_check_tips);

        sendCode("13912340002");
        view(R.id.login).performClick();
        // Success returns to the profile; the test waits until its view exists before reading from
        // it.
        Waits.until(() -> shown() instanceof ProfileFragment && shown().getView() != null);
        assertEquals("13912340002", view(R.id.profile_mobile).getText().toString());
        assertEquals("13912340002", savedUser("mobile"));
    }

    @Test
    public void responseBranches() throws Exception {
        launch(null);
        LoginFragment login = (LoginFragment) shown();
        // Codes 2 and -1 show the server's msg text.
        login.onResponse(new JSONObject("{\"code\":2,\"msg\":\"请稍候\"}"));
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());
        login.onResponse(new JSONObject("{\"code\":-1,\"msg\":\"验证码错误\"}"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Without a msg, code 3 falls back to the generic error.
        login.onResponse(new JSONObject("{\"code\":3}"));
        assertToast(R.string.send_auth_code_error);
        // Reset, so the next check sees only the toast from the error response.
        ShadowToast.reset();
        login.onErrorResponse(new VolleyError(null));
        assertToast(R.string.send_auth_code_error);

        sendCode("13800138000");
        view(R.id.login).performClick();
        // A real login with a stub code finishes the activity and opens the main screen.
        Waits.until(mActivity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        ShadowToast.reset();
        // A code 1 reply fed in afterwards still shows the generic error.
        login.onResponse(new JSONObject("{\"code\":1}"));
        assertToast(R.string.send_auth_code_error);
    }
}
