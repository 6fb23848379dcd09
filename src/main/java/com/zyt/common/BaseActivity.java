/*
 * Base activity that gives subclasses a main-thread handler, the app's default preferences, a
 * shorter view lookup and a way to reach the framework's own back handling.
 */
package com.zyt.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivity extends FragmentActivity {

    /**
     * Bound to the main looper, so posts from any thread run on the UI thread.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public Context getActivityContext() {
        return this;
    }

    public SharedPreferences getPreferences() {
        // Uses the application context, so activities and BaseFragment read and write the same
        // preferences file.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * The framework's back, for fragments whose own back handling ends in it while the activity
     * overrides onBackPressed.
     */
    public void onDefaultBackPressed() {
        super.onBackPressed();
    }
}
