/*
 * Tells whether a string list is null or has no elements.
 */
package com.lanvifen.http.common.utils;

import java.util.List;

public class Utils {

    public static boolean isEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }
}
