/*
 * Keeps the running Application in a static field for code that has no Context, and reads the
 * install channel from the app's manifest meta-data.
 */
package com.jalrevex.math;

import android.app.Application;
import android.content.pm.PackageManager;

public class JalrevexApplication extends Application {

    private static JalrevexApplication sInstance;

    public static JalrevexApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        sInstance = this;
    }

    public String getChannelName() {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
