/*
 * Stand-in for the Umeng analytics SDK, a remote service that is not rebuilt here: events go nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Drops every call, unlike Umeng's SDK.
 */
public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
