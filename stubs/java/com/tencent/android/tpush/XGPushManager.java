/*
 * Stand-in for the Tencent XG push SDK (a push service that cannot be had here): register and
 * unregister report their result to the app's receiver as the SDK's feedback broadcast; a push
 * reaches it as a message broadcast with these extras.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String OPERATION_REGISTER = "register";
    public static final String OPERATION_UNREGISTER = "unregister";

    private static int sErrorCode;

    /** The error code that the next results carry; 0 is success. */
    public static void setErrorCode(int errorCode) {
        sErrorCode = errorCode;
    }

    public static void registerPush(Context context) {
        feedback(context, OPERATION_REGISTER);
    }

    public static void unregisterPush(Context context) {
        feedback(context, OPERATION_UNREGISTER);
    }

    /**
     * In this stub no push service is contacted and the result is always the preset code, whereas
     * the real SDK reports the outcome from Tencent's server.
     */
    private static void feedback(Context context, String operation) {
        context.sendBroadcast(new Intent(ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_OPERATION, operation)
                .putExtra(EXTRA_ERROR_CODE, sErrorCode));
    }
}
