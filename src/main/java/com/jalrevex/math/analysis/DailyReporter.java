/*
 * Collects click counts in memory through small report objects, one kind per screen, and adds them
 * to the day's totals in the default shared preferences. Each report method calls count with a
 * fixed key. Nothing is stored until saveReport is called, and it empties the in-memory counts so
 * the next save adds only newer clicks. The one shared instance holds the map, so every report
 * object feeds the same counts.
 */
package com.jalrevex.math.analysis;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrevex.math.JalrevexApplication;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Counts the day's clicks. saveReport() adds the counts since the last save to the day's stored
 * counts, kept in the preferences as "daily_report_" + yyyyMMdd + "_" + the click's name.
 */
public class DailyReporter {

    /**
     * Created when the class loads; getInstance always returns this object.
     */
    private static final DailyReporter sInstance = new DailyReporter();

    /**
     * Maps a click key to its count since the last save; a key is absent until its first click.
     */
    private final Map<String, Integer> mCounts = new HashMap<String, Integer>();

    public static DailyReporter getInstance() {
        return sInstance;
    }

    /**
     * Each call makes a new inner-class object, but all of them write into this instance's map, so
     * callers need not keep them.
     */
    public HomeReport getHomeReport() {
        return new HomeReport();
    }

    public CameraReport getCameraReport() {
        return new CameraReport();
    }

    public UserReport getUserReport() {
        return new UserReport();
    }

    public CompositionReport getCompositionReport() {
        return new CompositionReport();
    }

    public DrawerReport getDrawerReport() {
        return new DrawerReport();
    }

    /**
     * Synchronized with saveReport so a click counted during a save is neither lost nor added
     * twice. Example: two calls with "home_camera" leave 2 under that key.
     */
    private synchronized void count(String key) {
        Integer n = mCounts.get(key);
        mCounts.put(key, n == null ? 1 : n + 1);
    }

    public synchronized void saveReport() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(JalrevexApplication.getInstance());
        // The day is taken at the time of saving, not of the click, so clicks counted before
        // midnight and saved after it go under the new day.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis());
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Integer> e : mCounts.entrySet()) {
            String key = "daily_report_" + day + "_" + e.getKey();
            // Adds to the stored value: with 3 stored and 2 counted, 5 is written.
            editor.putInt(key, prefs.getInt(key, 0) + e.getValue());
        }
        editor.apply();
        // Cleared after apply so the next save does not add the same clicks again.
        mCounts.clear();
    }

    public class HomeReport {
        public void onCameraClick() {
            count("home_camera");
        }

        public void onCompositionClick() {
            count("home_composition");
        }

        public void onFavoriteClick() {
            count("home_favorite");
        }

        public void onHistoryClick() {
            count("home_history");
        }
    }

    public class CameraReport {
        public void onEntryFromHome() {
            count("camera_from_home");
        }
    }

    public class UserReport {
        public void onVerifyCodeGetClick() {
            count("user_code_get");
        }

        public void onVerifyCodeCheckClick() {
            count("user_code_check");
        }
    }

    public class CompositionReport {
        public void onSearchInputBoxSearchClick() {
            count("composition_box_search");
        }

        public void onSysIMSSearchClick() {
            count("composition_ime_search");
        }
    }

    public class DrawerReport {
        public void onClearCacheClick() {
            count("drawer_clear_cache");
        }

        public void onVersionCheckClick() {
            count("drawer_version_check");
        }

        public void onAboutAppClick() {
            count("drawer_about");
        }

        public void onSearchGuideClick() {
            count("drawer_search_guide");
        }

        public void onPushSwitchClicks() {
            count("drawer_push_switch");
        }
    }
}
