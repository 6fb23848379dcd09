/*
 * Hosts the home fragment beside a navigation drawer, which holds the logged-in user and shows
 * badges for new settings, feedback and notifications. Each resume registers for Umeng update
 * results and push messages, seeds the feedback flag on first run, syncs feedback unless a new
 * reply is already flagged, and reads the unread notification count. When Umeng reports an update
 * and no server check was answered within CHECK_UPDATE_TIME_INTERVAL, the app's server is asked
 * whether this version is listed for this channel, and only a match shows the update dialog.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.R;
import com.jalrevex.math.module.User;
import com.jalrevex.math.push.MessageReceiver;
import com.jalrevex.math.push.NotificationService;
import com.jalrevex.math.push.XGNotification;
import com.jalrevex.math.request.JYVolley;
import com.jalrevex.math.ui.listeners.MessageReceiverListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zyt.common.BaseActivity;
import com.zyt.common.BaseFragment;
import com.zyt.common.util.Lists;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        UmengUpdateListener, DrawerFragment.Callback, HomeFragment.Callback, Conversation.SyncListener,
        MessageReceiverListener {

    /**
     * 二次确认退出时间间隔
     */
    public static final int EXIT_CONFIRM_DELAY_MILLIS = 2000;

    /**
     * 友盟版本更新间隔，每天检查一次
     */
    public static final int CHECK_UPDATE_TIME_INTERVAL = 1000 * 60 * 60 * 24;

    /**
     * True after a first back press; a second press while it is still true exits. A delayed reset
     * clears it after EXIT_CONFIRM_DELAY_MILLIS.
     */
    private boolean mExitConfirmed;

    private Toast mExitToast;

    private DrawerFragment mDrawerFragment;

    /**
     * Pending server check for a forced update; it is cancelled when a newer check starts and on
     * pause.
     */
    private Request mCheckUpdateRequest;

    private boolean mHasNewTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The home fragment is placed before the drawer is set up; when a fragment tagged
        // HomeFragment already exists, showHomeFragment takes its other branch instead of adding a
        // second one.
        showHomeFragment(false);

        mDrawerFragment = (DrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_drawer);
        mDrawerFragment.setUp(R.id.nav_drawer, findViewById(R.id.drawer_layout));
    }

    /**
     * With no tagged HomeFragment, it replaces the container content without adding a back stack
     * entry; with one, the top back stack entry is popped to reveal it and it is told it is
     * visible again.
     */
    public void showHomeFragment(boolean animate) {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("HomeFragment");
        if (f == null) {
            f = HomeFragment.newInstance();

            final FragmentTransaction t = fm.beginTransaction();
            if (animate) {
                t.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }
            t.replace(R.id.container, f, "HomeFragment").commit();
        } else {
            fm.popBackStack();
            ((BaseFragment) f).onFragmentResume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.updateOnlineConfig(getActivityContext());

        UmengUpdateAgent.setUpdateListener(this);
        // Umeng is asked on every resume; the daily limit applies only to the follow-up server
        // check in onUpdateReturned.
        UmengUpdateAgent.forceUpdate(getActivityContext());

        MessageReceiver.addMessageListener(this);

        // Only on the first resume is feedback marked new and the current time stored as text in
        // MM-dd HH:mm; the key's presence is what marks later runs.
        if (!getPreferences().contains("feedback_default_time")) {

            getPreferences().edit()
                    .putBoolean("feedback_new", true)
                    .putString(
                            "feedback_default_time",
                            new SimpleDateFormat(
                                    "MM-dd HH:mm", Locale.CHINA)
                                    .format(System.currentTimeMillis())).apply();
        }

        Conversation conversation = new FeedbackAgent(getActivityContext())
                .getDefaultConversation();

        // When a new reply is already flagged the sync is skipped; onReceiveDevReply sets the flag
        // either way when a sync answers.
        boolean hasNewFeedback = getPreferences().getBoolean("feedback_new", false);
        mDrawerFragment.setHasNewFeedback(hasNewFeedback);
        if (!hasNewFeedback) {
            conversation.sync(this);
        }

        // Any unread notification turns the drawer badge on, and a zero count turns it off.
        int count = NotificationService.getInstance(getActivityContext()).getUnreadCount();
        mDrawerFragment.setHasNotification(count > 0);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Because the check time is saved only when a response arrives, a check cancelled here
    	// leaves no time behind and can run again after a later Umeng report.
    	if (mCheckUpdateRequest != null) {
        	mCheckUpdateRequest.cancel();
        	mCheckUpdateRequest = null;
        }
    }

    /**
     * 设置更新提示
     */
    @Override
    public void setHasNewTips(boolean hasNewTips) {
        mHasNewTips = hasNewTips;
    }

    /**
     * 返回更新提示
     */
    @Override
    public boolean hasNewTips() {
        return mHasNewTips;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // If the drawer consumed the press, any pending exit confirmation is dropped so the next
        // press starts over. Example: press at 0 ms shows the toast, a second press before 2000 ms
        // finishes the activity, and after 2000 ms a press only shows the toast again.
        if (mDrawerFragment.onFragmentBackPressed()) {
            mExitConfirmed = false;
            if (mExitToast != null) {
                mExitToast.cancel();
                mExitToast = null;
            }
        } else {
            if (mExitConfirmed) {
                super.onBackPressed();

                if (mExitToast != null) {
                    mExitToast.cancel();
                    mExitToast = null;
                }
            } else {
                mExitConfirmed = true;
                mExitToast = Toast.makeText(getActivityContext(),
                        R.string.exit_confirm_tips, Toast.LENGTH_SHORT);
                mExitToast.show();
                // The delayed reset clears the flag and the toast reference without cancelling the
                // toast.
                mUiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mExitToast = null;
                        mExitConfirmed = false;
                    }
                }, EXIT_CONFIRM_DELAY_MILLIS);
            }
        }
    }

    @Override
    public void onMessageReceiver(XGNotification notification) {
        // Any received push turns the badge on; the count is read again on the next resume.
        if (notification != null) {
            mDrawerFragment.setHasNotification(true);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Umeng Listener Callback Methods

    /**
     * 友盟升级回调
     */
    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
            case 0: // update available
                // The settings badge goes on before the server check, whose answer may turn it off
                // again.
                mDrawerFragment.setHasNewSettings(true);

                // Example: with the last check stored 23 hours ago, 82800000 ms is below 86400000
                // and no server check is made; a missing stored time reads as 0, so the first
                // report always checks.
                long currentTime = System.currentTimeMillis();
                long lastCheckedTime = getPreferences().getLong("umeng_update_time", 0);
                if (currentTime - lastCheckedTime >= CHECK_UPDATE_TIME_INTERVAL) {
                    checkForUpdate(updateInfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 捷径：转交侧边栏处理
     */
    @Override
    public void onTitleViewClick() {
        if (mDrawerFragment != null) {
            mDrawerFragment.onTitleViewClick();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // HomeFragment Callback Methods

    @Override
    public boolean isLogin() {
        // Login state lives in the drawer; a null user means logged out.
        return mDrawerFragment.getUser() != null;
    }

    @Override
    public User getLoginUser() {
        return mDrawerFragment.getUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkForUpdate(UpdateResponse updateInfo) {
        // A newer check replaces one still in flight.
        if (null != mCheckUpdateRequest) {
            mCheckUpdateRequest.cancel();
        }
        mCheckUpdateRequest = JYVolley.getInstance()
                .checkUpdateRequest(new CheckUpdateRequestListener(updateInfo));
        JYVolley.getInstance().getRequestQueue().add(mCheckUpdateRequest);
    }

    /**
     * Carries the Umeng update info into the server answer so the same info can feed the update
     * dialog.
     */
    class CheckUpdateRequestListener extends Response.SimpleResponseListener<JSONObject> {

        final UpdateResponse updateInfo;

        CheckUpdateRequestListener(UpdateResponse updateInfo) {
            this.updateInfo = updateInfo;
        }

        @Override
        public void onResponse(JSONObject response) {
            super.onResponse(response);
            // The check time is stored as soon as an answer arrives, even when parsing below
            // fails, so the daily limit counts from here.
            getPreferences().edit().putLong("umeng_update_time", System.currentTimeMillis()).apply();

            final String versionName = updateInfo.version;
            final String channel = JalrevexApplication.getInstance().getChannelName();

            try {
                // A JSONException leaves the badge as onUpdateReturned set it and shows no dialog.
                final boolean res = checkForceUpdate(response, versionName, channel);
                mDrawerFragment.setHasNewSettings(res);
                if (res) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UmengUpdateAgent.showUpdateDialog(getActivityContext(), updateInfo);
                        }
                    });
                }
            } catch (JSONException ignored) {
            }
        }

        /**
         * Uses the first entry whose version equals versionName: an empty or absent channel list
         * matches every channel, otherwise channel must equal one comma-separated item exactly,
         * without trimming. Example: channels "a,b" gives true for "b" and false for "c"; no
         * matching version gives false. The versions value is read as a string and parsed, so a
         * missing or malformed value throws JSONException.
         */
        boolean checkForceUpdate(JSONObject obj, String versionName, String channel) throws JSONException {
            final JSONArray arr = new JSONArray(obj.getString("versions"));
            for (int i = 0, len = arr.length(); i < len; i++) {
                final JSONObject item = arr.getJSONObject(i);
                final String name = item.optString("version");
                if (!TextUtils.isEmpty(name) && name.equals(versionName)) {
                    final String channels = item.optString("channels");
                    if (!TextUtils.isEmpty(channels)) {
                        for (String s : channels.split(",")) {
                            if (channel.equals(s)) {
                                return true;
                            }
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // FeedbackAgent Callback Methods

    @Override
    public void onReceiveDevReply(List<DevReply> list) {
        // An empty reply list clears both the badge and the stored flag; the stored flag decides
        // on the next resume whether to sync again.
        boolean hasNew = !Lists.isEmpty(list);
        mDrawerFragment.setHasNewFeedback(hasNew);
        getPreferences().edit().putBoolean("feedback_new", hasNew).apply();
    }

    @Override
    public void onSendUserReply(List<Reply> list) {
    }

}
