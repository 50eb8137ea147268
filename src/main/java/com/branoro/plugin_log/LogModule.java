/*
 * Uni-app module, callable from JavaScript, that sets up XLog and asks for write-storage
 * permission. initXLog sends every record to logcat, to System.out and to dated files under a
 * fixed directory, then calls requestPermissions. When the user answers,
 * onRequestPermissionsResult shows a toast for each permission that was not granted. LogUtil.init
 * builds the same configuration, but its initLog flag is never set by this module.
 */
package com.branoro.plugin_log;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.interceptor.BlacklistTagsFilterInterceptor;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.ConsolePrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class LogModule extends UniModule {

    /**
     * Holds the only permission this module requests.
     */
    private static final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Passed with the request and checked in onRequestPermissionsResult to pick out this module's
     * own request from other results.
     */
    final int REQUEST_CODE = 11111;


    /**
     * With enableLog false the level is LogLevel.NONE, so no printer emits anything. Records whose
     * tag is on the interceptor's blacklist are dropped before they reach any printer.
     */
    @UniJSMethod(uiThread = true)
    public void initXLog(boolean enableLog) {
        XLog.init(
                new LogConfiguration.Builder()
                        .logLevel(enableLog ? LogLevel.ALL : LogLevel.NONE)   // Specify log level, logs below this level won't be printed, default: LogLevel.ALL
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
        // Runs after XLog.init, so the success line below already goes through the new printers.
        requestPermissions();
        XLog.i("LogModule initXLog success ");
    }

    @UniJSMethod(uiThread = true)
    public void requestPermissions() {
        // The request is sent only when the SDK instance has a context.
        Activity activity = (Activity)this.mUniSDKInstance.getContext();
        if (this.mUniSDKInstance.getContext() != null) {
            PermissionControler.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    /**
     * Walks permissions and grantResults in step, index by index. For example, permissions
     * [WRITE_EXTERNAL_STORAGE] with grantResults [PERMISSION_DENIED] gives one toast. Any entry
     * that is not a granted write-storage permission also gives a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                Activity activity = (Activity)this.mUniSDKInstance.getContext();
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        // A granted write-storage entry skips the toast.
                        continue;
                    }
                }
                Toast.makeText(activity, "当前无存储权限，请授权", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached for every request code, so results meant for other modules still go to the base
        // class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
