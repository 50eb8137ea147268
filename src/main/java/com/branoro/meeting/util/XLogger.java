/*
 * Forwards the update library's log calls to XLog at debug level, whatever their priority, as the
 * tag, the message and the throwable's stack trace.
 */
package com.branoro.meeting.util;

import com.elvishew.xlog.XLog;
import com.elvishew.xlog.internal.util.StackTraceUtil;
import com.xuexiang.xupdate.logs.ILogger;

public class XLogger implements ILogger {

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        XLog.d("%s:%s,%s", tag,
                msg,
                StackTraceUtil.getStackTraceString(tr));
    }
}
