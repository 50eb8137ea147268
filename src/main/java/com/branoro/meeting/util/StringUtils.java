/*
 * Treats null or zero length as empty, so a whitespace-only string counts as non-empty.
 */
package com.branoro.meeting.util;

public class StringUtils {

    public static Boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

}
