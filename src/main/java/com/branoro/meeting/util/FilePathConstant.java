/*
 * Builds the schedule file path by appending the file name to a base directory that already ends
 * in a slash.
 */
package com.branoro.meeting.util;

public class FilePathConstant {
    private static String basePath = "/sdcard/meeting-terminal/";

    private static String scheduleFilePath = "shedule.txt";

    public static String scheduleFilePath() {
        return basePath + scheduleFilePath;
    }
}
