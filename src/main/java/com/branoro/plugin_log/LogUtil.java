package com.branoro.plugin_log;

import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.interceptor.BlacklistTagsFilterInterceptor;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.ConsolePrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;

/**
 * Process-wide logging setup for use without a UniApp module instance; its log lines name
 * BaseApplication.
 */
public class LogUtil {

    /**
     * Set only after XLog.init returns, so later init() calls return at once. The check and the
     * set are not synchronized.
     */
    private static Boolean initLog = false;

    public static void init() {
        if (initLog) {
            return;
        }
        Log.i("BaseApplication", "initXLog in baseApplication");
        // Level is always ALL here; LogModule.initXLog can lower it to NONE. Files untouched for
        // 604800000 ms (seven days) are cleaned.
        XLog.init(
                new LogConfiguration.Builder()
                        .logLevel(LogLevel.ALL)   // Specify log level, logs below this level won't be printed, default: LogLevel.ALL
                        .tag("midea-meetingSystem")
                        .addInterceptor(new BlacklistTagsFilterInterceptor(
                                "blacklist1", "blacklist2", "blacklist3"))
                        .build(),
                new AndroidPrinter(true),             // Printer that print the log using android.util.Log
                new ConsolePrinter(),                 // Printer that print the log to console using System.out
                new FilePrinter // Printer that print the log to the file system
                        .Builder("/sdcard/meeting-terminal/log/")         // Specify the path to save log file
                        .fileNameGenerator(new MyFileNameGenerator()) // Default: ChangelessFileNameGenerator("log")
                        .backupStrategy(new NeverBackupStrategy())   // Default: FileSizeBackupStrategy(1024 * 1024)
                        .cleanStrategy(new FileLastModifiedCleanStrategy(604800000L))     //默认保留一周
                        .flattener(new MyFlattener())
                        .build()
        );
        initLog = true;
        XLog.i("BaseApplication initXLog end");
    }
}
