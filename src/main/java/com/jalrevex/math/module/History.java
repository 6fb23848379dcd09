/*
 * A history row kept as ContentValues under the histories column names. It is handed out as a
 * copy, so callers can't change this object's values.
 */
package com.jalrevex.math.module;

import android.content.ContentValues;

public class History {

    private final ContentValues mValues = new ContentValues();

    public History(int type, String keyword, String imagePath, String answer, int favorite, long time,
            int subject, Language language) {
        mValues.put("type", type);
        mValues.put("keyword", keyword);
        mValues.put("image_path", imagePath);
        mValues.put("answer", answer);
        mValues.put("favorite", favorite);
        mValues.put("time", time);
        mValues.put("subject", subject);
        // Stored by enum name, so a null language throws here.
        mValues.put("language", language.name());
    }

    public ContentValues contentValues() {
        return new ContentValues(mValues);
    }
}
