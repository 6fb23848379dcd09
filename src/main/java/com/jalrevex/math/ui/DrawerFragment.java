/*
 * The navigation drawer's content: the signed-in user's phone or a sign-in prompt, three badges,
 * and links to login and settings. The host activity must implement Callback and must call setUp
 * before the drawer can open or handle back presses. The user is read from the users table on
 * every resume. Every badge change tells the host whether any badge is showing.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevex.math.R;
import com.jalrevex.math.content.JYContract;
import com.jalrevex.math.module.User;
import com.zyt.common.BaseFragment;

public class DrawerFragment extends BaseFragment implements View.OnClickListener {

    public interface Callback {
        void setHasNewTips(boolean hasNewTips);
    }

    private Callback mCallback;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private TextView mUserView;
    private View mFeedbackBadge;
    private View mNotificationBadge;
    private View mSettingsBadge;
    private User mUser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement Callback.
        mCallback = (Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserView = (TextView) findView(R.id.drawer_user);
        mFeedbackBadge = findView(R.id.drawer_feedback_badge);
        mNotificationBadge = findView(R.id.drawer_notification_badge);
        mSettingsBadge = findView(R.id.drawer_settings_badge);
        mUserView.setOnClickListener(this);
        // Only these two views get this listener, which is why onClick treats any view but
        // mUserView as settings.
        findView(R.id.drawer_settings).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login runs in its own screen, so the saved user is read again whenever the drawer shows.
        Cursor c = getActivity().getContentResolver().query(
                Uri.withAppendedPath(JYContract.Users.CONTENT_URI, "0"), null, null, null, null);
        // The provider ignores the 0, so this is the first users row; an empty table means signed
        // out.
        mUser = c.moveToFirst() ? new User(c) : null;
        c.close();
        mUserView.setText(mUser == null ? getString(R.string.drawer_sign_in) : mUser.mMobile);
    }

    /**
     * Must run before onTitleViewClick or onFragmentBackPressed, which both use these fields.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void onTitleViewClick() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    @Override
    public boolean onFragmentBackPressed() {
        // An open drawer is closed and the back press consumed; otherwise it is left to the
        // activity.
        if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            return true;
        }
        return false;
    }

    public User getUser() {
        return mUser;
    }

    public void setHasNewFeedback(boolean hasNewFeedback) {
        setBadge(mFeedbackBadge, hasNewFeedback);
    }

    public void setHasNotification(boolean hasNotification) {
        setBadge(mNotificationBadge, hasNotification);
    }

    public void setHasNewSettings(boolean hasNewSettings) {
        setBadge(mSettingsBadge, hasNewSettings);
    }

    private void setBadge(View badge, boolean show) {
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
        // The host gets the OR of all three badges, not just this one: hiding the feedback badge
        // while the notification badge shows still reports true.
        mCallback.setHasNewTips(mFeedbackBadge.getVisibility() == View.VISIBLE
                || mNotificationBadge.getVisibility() == View.VISIBLE
                || mSettingsBadge.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mUserView) {
            // mUser may be null, and LoginActivity then shows the login form instead of the
            // profile.
            startActivity(new Intent(getActivityContext(), LoginActivity.class).putExtra("user", mUser));
        } else {
            startActivity(new Intent(getActivityContext(), SettingsActivity.class));
        }
    }
}
