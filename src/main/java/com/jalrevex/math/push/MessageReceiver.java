/*
 * Handles the push service's broadcasts. Registration feedback is passed to push listeners. Each
 * pushed message is first saved as a notification row and then passed to message listeners.
 * Listeners are kept in static sets, so every receiver instance reaches the same listeners.
 */
package com.jalrevex.math.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrevex.math.ui.listeners.MessageReceiverListener;
import com.jalrevex.math.ui.listeners.OnPushChangedListener;
import com.tencent.android.tpush.XGPushManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class MessageReceiver extends BroadcastReceiver {

    /**
     * Insertion-ordered: listeners are called in the order they were added, and a listener added
     * twice is called once.
     */
    private static final Set<MessageReceiverListener> sMessageListeners =
            new LinkedHashSet<MessageReceiverListener>();

    private static final Set<OnPushChangedListener> sPushListeners =
            new LinkedHashSet<OnPushChangedListener>();

    public static void addMessageListener(MessageReceiverListener listener) {
        sMessageListeners.add(listener);
    }

    public static void addPushListener(OnPushChangedListener listener) {
        sPushListeners.add(listener);
    }

    public static void removePushListener(OnPushChangedListener listener) {
        sPushListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
            // True only for a register operation; any other operation is reported as closed.
            boolean isOpen = XGPushManager.OPERATION_REGISTER
                    .equals(intent.getStringExtra(XGPushManager.EXTRA_OPERATION));
            // A missing error code reads as -1, so it counts as a failure.
            boolean isSuccessed = intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, -1) == 0;
            // Iterates over a copy, so a listener may remove itself from inside its callback.
            for (OnPushChangedListener l : sPushListeners.toArray(new OnPushChangedListener[0])) {
                l.onPushChanged(isOpen, isSuccessed);
            }
        } else if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            XGNotification notification = new XGNotification(
                    intent.getStringExtra(XGPushManager.EXTRA_TITLE),
                    intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
                    System.currentTimeMillis());
            // Saved before the listeners run, so a listener that reads the unread count already
            // sees this message.
            NotificationService.getInstance(context).save(notification);
            for (MessageReceiverListener l : sMessageListeners.toArray(new MessageReceiverListener[0])) {
                l.onMessageReceiver(notification);
            }
        }
    }
}
