/*
 * A signed-in user, built from server JSON or from a users row and written back as users values.
 * It is Serializable so it can travel in intents and fragment arguments.
 */
package com.jalrevex.math.module;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

    public long mId;
    public String mMobile;
    public String mSchool;

    public User(JSONObject obj) {
        // optLong and optString give 0 and "" for missing keys rather than throwing.
        mId = obj.optLong("id");
        mMobile = obj.optString("mobile");
        mSchool = obj.optString("school");
    }

    public User(Cursor c) {
        // getColumnIndexOrThrow throws if the cursor lacks one of these columns.
        mId = c.getLong(c.getColumnIndexOrThrow("user_id"));
        mMobile = c.getString(c.getColumnIndexOrThrow("mobile"));
        mSchool = c.getString(c.getColumnIndexOrThrow("school"));
    }

    public ContentValues contentValues() {
        ContentValues values = new ContentValues();
        // The server id goes into user_id; _id stays the table's own key.
        values.put("user_id", mId);
        values.put("mobile", mMobile);
        values.put("school", mSchool);
        return values;
    }
}
