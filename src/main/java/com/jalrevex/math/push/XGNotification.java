package com.jalrevex.math.push;

import android.content.ContentValues;

/**
 * A pushed message, kept in JYContract.Notifications until it is read.
 */
public class XGNotification {

    public final String mTitle;
    public final String mContent;
    public final long mTime;

    public XGNotification(String title, String content, long time) {
        mTitle = title;
        mContent = content;
        mTime = time;
    }

    public ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put("title", mTitle);
        values.put("content", mContent);
        values.put("time", mTime);
        return values;
    }
}
