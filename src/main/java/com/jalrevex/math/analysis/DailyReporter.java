package com.jalrevex.math.analysis;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrevex.math.JalrevexApplication;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the day's clicks. saveReport() adds the counts since the last save to the stored counts of
 * the day, a JSON object kept in the preferences under "daily_report_" + yyyyMMdd.
 */
public class DailyReporter {

    private static final DailyReporter sInstance = new DailyReporter();

    private final Map<String, Integer> mCounts = new HashMap<String, Integer>();
    private final HomeReport mHomeReport = new HomeReport();
    private final CameraReport mCameraReport = new CameraReport();
    private final UserReport mUserReport = new UserReport();
    private final CompositionReport mCompositionReport = new CompositionReport();
    private final DrawerReport mDrawerReport = new DrawerReport();

    public static DailyReporter getInstance() {
        return sInstance;
    }

    public HomeReport getHomeReport() {
        return mHomeReport;
    }

    public CameraReport getCameraReport() {
        return mCameraReport;
    }

    public UserReport getUserReport() {
        return mUserReport;
    }

    public CompositionReport getCompositionReport() {
        return mCompositionReport;
    }

    public DrawerReport getDrawerReport() {
        return mDrawerReport;
    }

    private synchronized void count(String key) {
        Integer n = mCounts.get(key);
        mCounts.put(key, n == null ? 1 : n + 1);
    }

    public synchronized void saveReport() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(JalrevexApplication.getInstance());
        String key = "daily_report_"
                + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis());
        try {
            JSONObject report = new JSONObject(prefs.getString(key, "{}"));
            for (Map.Entry<String, Integer> e : mCounts.entrySet()) {
                report.put(e.getKey(), report.optInt(e.getKey()) + e.getValue());
            }
            prefs.edit().putString(key, report.toString()).apply();
            mCounts.clear();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
