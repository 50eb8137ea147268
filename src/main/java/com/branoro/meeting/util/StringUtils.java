package com.branoro.meeting.util;

public class StringUtils {

    public static Boolean isEmpty(String it) {
        return it == null || it.length() == 0;
    }

}
