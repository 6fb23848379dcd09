package com.jalrevex.math.content;

import android.net.Uri;

/**
 * The tables of JYProvider. Users holds one row, the signed-in user, addressed as Users/0.
 */
public final class JYContract {

    public static final String AUTHORITY = "com.jalrevex.math.provider";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Private so that the class is never instantiated and only holds constants.
     */
    private JYContract() {
    }

    public static final class Users {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "users");
    }

    public static final class Histories {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "histories");
    }

    public static final class Notifications {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "notifications");
    }
}
