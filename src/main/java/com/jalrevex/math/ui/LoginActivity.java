/*
 * Swaps the login, school and profile fragments in one container built in code, and acts as their
 * Callback. It keeps the current user, which LoginFragment sets through setUser, and moves on to
 * MainActivity once the school is confirmed. Back presses go to the shown fragment first.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.jalrevex.math.R;
import com.jalrevex.math.module.User;
import com.zyt.common.BaseActivity;
import com.zyt.common.BaseFragment;

/**
 * Hosts login, the school screen and the profile. Opened with the signed-in user as extra "user",
 * it shows the profile; without, the login form.
 */
public class LoginActivity extends BaseActivity implements LoginFragment.Callback {

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // Fragments are replaced into R.id.container, so the frame needs this id.
        container.setId(R.id.container);
        setContentView(container);

        mUser = (User) getIntent().getSerializableExtra("user");
        // After recreation the fragment manager restores the shown fragment, so a fragment is
        // added only on first start.
        if (savedInstanceState == null) {
            if (mUser != null) {
                showProfileFragment(false);
            } else {
                show(LoginFragment.newInstance(false), false);
            }
        }
    }

    private void show(Fragment f, boolean animate) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (animate) {
            t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // replace drops whatever fragment was shown; no back stack entry is added here.
        t.replace(R.id.container, f).commit();
    }

    @Override
    public String getMobile() {
        // Empty rather than null when no user is known.
        return mUser == null ? "" : mUser.mMobile;
    }

    @Override
    public void setUser(User user) {
        mUser = user;
    }

    @Override
    public void showSchoolFragment(boolean cancelable, boolean animate) {
        show(SchoolFragment.newInstance(cancelable), animate);
    }

    @Override
    public void showMainActivity() {
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    /**
     * A change of bound phone was stacked on the profile: it is popped, and a profile of the
     * current user replaces the old one.
     */
    @Override
    public void showProfileFragment(boolean isCreate) {
        // With an empty back stack this does nothing, as on the first profile shown.
        getSupportFragmentManager().popBackStack();
        show(ProfileFragment.newInstance(mUser), isCreate);
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        // The shown fragment may consume back; only if it does not does the activity handle it.
        if (!(f instanceof BaseFragment && ((BaseFragment) f).onFragmentBackPressed())) {
            super.onBackPressed();
        }
    }
}
