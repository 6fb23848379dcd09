/*
 * Exposes the app's SQLite database through a ContentProvider and takes the table name straight
 * from the URI. Each call gets the database from the helper, which creates the three tables the
 * first time the file is made. Selection, arguments and values are passed to SQLiteDatabase
 * unchanged.
 */
package com.jalrevex.math.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class JYProvider extends ContentProvider {

    /**
     * Created in onCreate; the database file is opened only on the first query or write.
     */
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Only the first path segment counts. Both users/0 and users give "users", so the 0 of Users/0
     * selects nothing and rows are limited by selection alone.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase()
                .query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI. Otherwise the row
        // id is appended, so id 1 gives users/1.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Database file jalrevex.db at schema version 1; onCreate runs only when the file does
            // not exist yet.
            super(context, "jalrevex.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY, user_id INTEGER, mobile TEXT,"
                    + " school TEXT)");
            db.execSQL("CREATE TABLE histories (_id INTEGER PRIMARY KEY, type INTEGER, keyword TEXT,"
                    + " image_path TEXT, answer TEXT, favorite INTEGER, time INTEGER, subject INTEGER,"
                    + " language TEXT)");
            // read defaults to 0, so a new row is unread unless its values set read, and
            // XGNotification never does.
            db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY, title TEXT, content TEXT,"
                    + " time INTEGER, read INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
