/*
 * Takes the school name, saves it to the signed-in user's row, then moves on to the main screen.
 * The cancelable argument decides whether back may leave this screen.
 */
package com.jalrevex.math.ui;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalrevex.math.R;
import com.jalrevex.math.content.JYContract;
import com.zyt.common.BaseFragment;

public class SchoolFragment extends BaseFragment implements View.OnClickListener {

    public static SchoolFragment newInstance(boolean cancelable) {
        SchoolFragment f = new SchoolFragment();
        Bundle args = new Bundle();
        args.putBoolean("cancelable", cancelable);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.school_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ContentValues values = new ContentValues();
        // Trimmed; an empty input is saved as an empty string.
        values.put("school", ((EditText) findView(R.id.school_input)).getText().toString().trim());
        // The provider ignores the 0 and there is no selection, so every users row gets this
        // school; that table keeps one row.
        getActivity().getContentResolver().update(
                Uri.withAppendedPath(JYContract.Users.CONTENT_URI, "0"), values, null, null);
        hideKeypad();
        ((LoginFragment.Callback) getActivity()).showMainActivity();
    }

    @Override
    public boolean onFragmentBackPressed() {
        if (getArguments().getBoolean("cancelable")) {
            onActivityBackPressed();
        }
        // Always consumed. When not cancelable, back does nothing here; when cancelable, it is
        // passed on through onActivityBackPressed.
        return true;
    }
}
