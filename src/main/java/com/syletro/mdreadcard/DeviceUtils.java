package com.syletro.mdreadcard;

import android.os.Build;

/**
 * Device models that carry the card reader, told apart by Build.MODEL.
 */
public class DeviceUtils {

    public static boolean isD3() {
        return "D3".equals(Build.MODEL);
    }

    public static boolean isMG2() {
        return "MG2".equals(Build.MODEL);
    }

    public static boolean isMG3() {
        return "MG3".equals(Build.MODEL);
    }
}
