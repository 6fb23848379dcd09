/*
 * Base fragment paired with BaseActivity. It gives view lookup, the shared preferences, keyboard
 * hiding and back hooks. It also passes startActivityForResult up through nested BaseFragments, so
 * the outermost one starts the activity. Subclasses can override startActivityFromChildFragment to
 * tag a child's request and later route the result back to that child.
 */
package com.zyt.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BaseFragment extends Fragment {

    public View findView(int id) {
        // Valid only after onCreateView has returned a view, since getView is null before that.
        return getView().findViewById(id);
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    }

    public Context getActivityContext() {
        return getActivity();
    }

    public void onFragmentResume() {
    }

    public boolean onFragmentBackPressed() {
        return false;
    }

    public void hideKeypad() {
        View view = getView();
        // With no view there is no window token, so there is nothing to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void onActivityBackPressed() {
        ((BaseActivity) getActivity()).onDefaultBackPressed();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment parent = getParentFragment();
        // A nested fragment hands the request to its BaseFragment parent. Each level repeats this,
        // so the top-level fragment calls super with the child's original code.
        if (parent instanceof BaseFragment) {
            ((BaseFragment) parent).startActivityFromChildFragment(this, intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public void startActivityFromChildFragment(Fragment child, Intent intent, int requestCode) {
        // By default this forwards through this fragment's own startActivityForResult, which
        // continues the climb.
        startActivityForResult(intent, requestCode);
    }

    /**
     * A runnable that does its work only while its fragment is added, so a late post does not
     * touch a detached fragment.
     */
    public static abstract class FragmentRunnable implements Runnable {

        private final Fragment mFragment;

        public FragmentRunnable(String name, Fragment fragment) {
            mFragment = fragment;
        }

        public abstract void go();

        @Override
        public void run() {
            // Checked when the runnable runs, not when it is posted, so a fragment removed in
            // between skips go().
            if (mFragment.isAdded()) {
                go();
            }
        }
    }
}
