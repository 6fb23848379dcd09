/*
 * List helpers: one creates an empty ArrayList, and a null-safe check treats both null and [] as
 * empty.
 */
package com.zyt.common.util;

import java.util.ArrayList;
import java.util.List;

public final class Lists {

    private Lists() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
