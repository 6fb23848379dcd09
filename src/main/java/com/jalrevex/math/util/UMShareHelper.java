/*
 * Builds a social-share controller whose share text is title, text and url on three lines, e.g.
 * "T\nX\nU".
 */
package com.jalrevex.math.util;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;

public class UMShareHelper {

    public static UMSocialService getUMController(Context context, String boxTitle, String title,
            String text, String url, String image) {
        // A new controller is made on every call, keyed by the box title.
        UMSocialService controller = new UMSocialService(boxTitle);
        controller.setShareContent(title + "\n" + text + "\n" + url);
        return controller;
    }
}
