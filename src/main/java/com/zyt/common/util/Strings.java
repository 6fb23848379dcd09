/*
 * Null-safe empty check: null and "" count as empty, while " " does not.
 */
package com.zyt.common.util;

public final class Strings {

    private Strings() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
