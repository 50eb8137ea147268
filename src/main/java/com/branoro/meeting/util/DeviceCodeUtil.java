/*
 * Supplies a persistent device identifier. setContext must be called first. get then reads the id
 * cached in preferences; if none is stored, it reads the system ANDROID_ID once and caches it.
 */
package com.branoro.meeting.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class DeviceCodeUtil {

    private static Context context;
    private static final String tag = "DeviceCodeUtil";

    public static void setContext(Context context) {
        DeviceCodeUtil.context = context;
    }

    public static String get() {
        // Without a context, get returns an empty string instead of failing.
        if (null == context) {
            return "";
        }
        String deviceId = com.branoro.plugin_util.PreferencesUtils.getString(context, "deviceId");
        // Only a missing key triggers the lookup, so later calls reuse the stored id.
        if (null == deviceId) {
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            com.branoro.plugin_util.PreferencesUtils.putString(context, "deviceId", deviceId);
        }
        Log.i(tag, deviceId);
        return deviceId;

    }
}
