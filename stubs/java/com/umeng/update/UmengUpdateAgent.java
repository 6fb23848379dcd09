/*
 * Stand-in for the Umeng update SDK (a remote service): a check answers the listener on the main
 * looper with status 1 (no update) unless told otherwise by setResponse.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static UmengUpdateListener sListener;
    private static int sStatus = 1;
    private static String sVersion;

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /** 0 with the newer version, 1 no update, 2 no wifi, 3 time out. */
    public static void setResponse(int status, String version) {
        sStatus = status;
        sVersion = version;
    }

    public static void forceUpdate(Context context) {
        final UmengUpdateListener listener = sListener;
        // Answers with the status and version last given to setResponse, where the Umeng SDK
        // queries its server; until setResponse is called, the status is 1, meaning no update.
        final int status = sStatus;
        final UpdateResponse response = status == 0 ? new UpdateResponse(sVersion) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(status, response);
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse info) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.version)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
