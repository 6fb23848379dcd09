/*
 * One pushed message as notifications values. Read is never set, so the table default marks the
 * row unread, and callers get a copy.
 */
package com.jalrevex.math.push;

import android.content.ContentValues;

public class XGNotification {

    private final ContentValues mValues = new ContentValues();

    public XGNotification(String title, String content, long time) {
        mValues.put("title", title);
        mValues.put("content", content);
        mValues.put("time", time);
    }

    public ContentValues contentValues() {
        return new ContentValues(mValues);
    }
}
