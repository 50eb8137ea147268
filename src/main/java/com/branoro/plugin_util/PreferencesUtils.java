package com.branoro.plugin_util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in one SharedPreferences file shared by the app and its uni-app modules.
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "meeting_terminal";

    /**
     * Returns null when the key has not been stored.
     */
    public static String getString(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.edit().putString(key, value).commit();
    }
}
