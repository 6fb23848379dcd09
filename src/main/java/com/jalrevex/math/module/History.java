package com.jalrevex.math.module;

import android.content.ContentValues;

/**
 * A row of JYContract.Histories: one search, by keyword or by photo.
 */
public class History {

    public final int mType;
    public final String mKeyword;
    public final String mImagePath;
    public final String mAnswer;
    public final int mFavorite;
    public final long mTime;
    public final int mSubject;
    public final Language mLanguage;

    public History(int type, String keyword, String imagePath, String answer, int favorite, long time,
            int subject, Language language) {
        mType = type;
        mKeyword = keyword;
        mImagePath = imagePath;
        mAnswer = answer;
        mFavorite = favorite;
        mTime = time;
        mSubject = subject;
        mLanguage = language;
    }

    public ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put("type", mType);
        values.put("keyword", mKeyword);
        values.put("image_path", mImagePath);
        values.put("answer", mAnswer);
        values.put("favorite", mFavorite);
        values.put("time", mTime);
        values.put("subject", mSubject);
        values.put("language", mLanguage.name());
        return values;
    }
}
