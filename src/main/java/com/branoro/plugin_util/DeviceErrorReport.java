package com.branoro.plugin_util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the camera status: each report is logged and the last one is kept in preferences under
 * "cameraStatus" as JSON (type, message, time).
 */
public class DeviceErrorReport {

    private static final String CAMERA_STATUS_KEY = "cameraStatus";

    private static Context context;

    public static void setContext(Context context) {
        DeviceErrorReport.context = context;
    }

    public static void report(DeviceErrorEnum errorEnum, Throwable throwable) {
        report(errorEnum, String.valueOf(throwable));
    }

    public static void report(DeviceErrorEnum errorEnum, String message) {
        XLog.i("DeviceErrorReport %s:%s", errorEnum.getType(), message);
        // Without setContext (e.g. the plug-in outside BaseApplication) the status is only logged.
        if (context == null) {
            return;
        }
        Map<String, Object> status = new HashMap<>();
        status.put("type", errorEnum.getType());
        status.put("message", message);
        status.put("time", System.currentTimeMillis());
        PreferencesUtils.putString(context, CAMERA_STATUS_KEY, JSON.toJSONString(status));
    }
}
