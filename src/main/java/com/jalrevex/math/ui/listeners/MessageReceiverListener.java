/*
 * Callback through which a received push notification is handed to whoever registered it.
 */
package com.jalrevex.math.ui.listeners;

import com.jalrevex.math.push.XGNotification;

public interface MessageReceiverListener {
    void onMessageReceiver(XGNotification notification);
}
