/*
 * Groups static helpers that read device and package details, and keeps a concurrent string map of
 * SDK-wide values. getDeviceId returns the nid entry, so it is null until that key is stored
 * through addGlobalInfo. Optional modules are detected reflectively: a class that fails to load or
 * instantiate makes getService or getServiceConnection log and return null, and getSupportUpdate
 * turns that into a boolean.
 */
package com.quadedex.iot.tools.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.quadedex.iot.sdk.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * android 相关工具, 以及 sdk 运行时的全局信息(如 nid)
 */
public class AndroidUtils {

    /**
     * 升级模块的服务类, 存在即表示支持远程升级
     */
    private static final String UPDATE_SERVICE = "com.quadedex.iot.update.services.UpdateService";

    /**
     * ConcurrentHashMap rejects null keys and values, so addGlobalInfo throws NullPointerException
     * for either.
     */
    private static final Map<String, String> globalInfo = new ConcurrentHashMap<>();

    public static void addGlobalInfo(String key, String value) {
        globalInfo.put(key, value);
    }

    /**
     * 设备id, 即 MibpSdk 初始化时设置的 nid
     */
    public static String getDeviceId() {
        return globalInfo.get("nid");
    }

    /**
     * 当前进程的 Application, 通过 ActivityThread.currentApplication() 获取
     */
    @SuppressLint("PrivateApi")
    public static Application getCurrentApplication() {
        try {
            // currentApplication is a hidden static method, so it is invoked by reflection with a
            // null receiver; any failure is logged and yields null.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            MLog.error(AndroidUtils.class, "get current application failed, error:{}", e.getMessage());
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLinkSdkVersion() {
        // Reads the version text from the SDK's string resources through the current Application
        // instead of a passed Context.
        return getCurrentApplication().getResources().getString(R.string.link_sdk_version);
    }

    public static boolean getSupportUpdate() {
        return getService(UPDATE_SERVICE) != null;
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks only for basic package information about this app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MLog.error(AndroidUtils.class, "get version name failed, error:{}", e.getMessage());
            return null;
        }
    }

    public static long getVersionCode(Context context) {
        try {
            // versionCode is an int widened to long; -1 marks a failed lookup.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            MLog.error(AndroidUtils.class, "get version code failed, error:{}", e.getMessage());
            return -1;
        }
    }

    /**
     * 按类名加载服务类, 类不存在时返回 null
     */
    public static Class<?> getService(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            MLog.warn(AndroidUtils.class, "service class not found:{}", className);
            return null;
        }
    }

    /**
     * 按类名创建 ServiceConnection 实例, 类不存在或无法创建时返回 null
     */
    public static ServiceConnection getServiceConnection(String className) {
        try {
            // newInstance needs an accessible no-argument constructor; any exception, including a
            // failed cast to ServiceConnection, is logged and gives null.
            return (ServiceConnection) Class.forName(className).newInstance();
        } catch (Exception e) {
            MLog.warn(AndroidUtils.class, "service connection not available:{}, error:{}", className, e.getMessage());
            return null;
        }
    }
}
