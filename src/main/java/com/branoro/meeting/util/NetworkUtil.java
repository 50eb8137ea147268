/*
 * Answers whether the device currently has a connected network, using the system
 * ConnectivityManager's active network.
 */
package com.branoro.meeting.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and that case counts as disconnected instead of failing.
        return networkInfo != null && networkInfo.isConnected();
    }
}
