/*
 * Thin wrappers over Toast.makeText. They return the toast without showing it, so callers still
 * call show().
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.widget.Toast;

public class JYToast {

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
