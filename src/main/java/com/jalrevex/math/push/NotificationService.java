/*
 * Writes pushed notifications to the notifications table and counts the unread ones, always
 * through the application's ContentResolver.
 */
package com.jalrevex.math.push;

import android.content.Context;
import android.database.Cursor;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.content.JYContract;

public class NotificationService {

    private static NotificationService sInstance;

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static synchronized NotificationService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationService();
        }
        return sInstance;
    }

    public void save(XGNotification notification) {
        JalrevexApplication.getInstance().getContentResolver()
                .insert(JYContract.Notifications.CONTENT_URI, notification.contentValues());
    }

    public int getUnreadCount() {
        Cursor c = JalrevexApplication.getInstance().getContentResolver()
                .query(JYContract.Notifications.CONTENT_URI, new String[] {"_id"}, "read = ?",
                        new String[] {"0"}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
