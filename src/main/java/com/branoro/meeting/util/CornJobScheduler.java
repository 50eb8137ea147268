/*
 * scheduleJob takes a context and a cron string, and its body is empty, so a call returns at once.
 */
package com.branoro.meeting.util;

import android.content.Context;

public class CornJobScheduler {

    public static void scheduleJob(Context context,String cron) {
    }
}
