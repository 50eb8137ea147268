/*
 * Formats each log line as a local timestamp, the short level name, the tag and the message,
 * separated by pipes.
 */
package com.branoro.meeting.util;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.flattener.Flattener;
import com.elvishew.xlog.flattener.Flattener2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyFlattener implements Flattener,Flattener2 {

    @Override
    public CharSequence flatten(int logLevel, String tag, String message) {
        // The older interface supplies no timestamp, so the current time is used.
        return flatten(System.currentTimeMillis(), logLevel, tag, message);
    }

    @Override
    public CharSequence flatten(long timeMillis, int logLevel, String tag, String message) {
        // Creating a new SimpleDateFormat per call means no formatter instance is shared between
        // logging threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeMillis))
                + "|"
                + LogLevel.getShortLevelName(logLevel)
                + "|"
                +tag +"|"
                +message;
    }
}
