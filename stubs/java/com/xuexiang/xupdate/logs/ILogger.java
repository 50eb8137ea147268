// Stands in for XUpdate's com.xuexiang.xupdate.logs.ILogger (outside library, no registry serves it).
package com.xuexiang.xupdate.logs;

public interface ILogger {
    void log(int priority, String tag, String message, Throwable t);
}
