/*
 * Turns one log record into a single line of the form "date|level|tag|msg". The three-argument
 * flatten stamps the current time and hands off to the four-argument form.
 */
package com.branoro.plugin_log;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.flattener.Flattener;
import com.elvishew.xlog.flattener.Flattener2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyFlattener implements Flattener, Flattener2 {

    @Override
    public CharSequence flatten(int logLevel, String tag, String msg) {
        return this.flatten(System.currentTimeMillis(), logLevel, tag, msg);
    }

    @Override
    public CharSequence flatten(long timeMillis, int logLevel, String tag, String msg) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the default locale and time zone.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sd.format(new Date(timeMillis));
        return date + "|" + LogLevel.getShortLevelName(logLevel) + "|" + tag + "|" + msg;
    }
}
