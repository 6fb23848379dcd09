/*
 * Shows the user's phone and school and offers a phone change. The user arrives as an argument
 * from LoginActivity. The change button pushes LoginFragment in change mode onto the back stack,
 * and LoginActivity pops that entry when it shows a new profile.
 */
package com.jalrevex.math.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevex.math.R;
import com.jalrevex.math.module.User;
import com.zyt.common.BaseFragment;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    public static ProfileFragment newInstance(User user) {
        ProfileFragment f = new ProfileFragment();
        Bundle args = new Bundle();
        // Passed as an argument so it is still there when the fragment is recreated.
        args.putSerializable("user", user);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        User user = (User) getArguments().getSerializable("user");
        ((TextView) findView(R.id.profile_mobile)).setText(user.mMobile);
        ((TextView) findView(R.id.profile_school)).setText(user.mSchool);
        findView(R.id.profile_change_phone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The four animations are enter and exit, then their reverse on pop, so going back slides
        // the other way.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, LoginFragment.newInstance(true))
                .addToBackStack(null)
                .commit();
    }
}
