package com.branoro.meeting;

import android.net.ConnectivityManager;
import android.net.Network;

import com.elvishew.xlog.XLog;

/**
 * Registered by BaseApplication. The first available network starts the heartbeat, websocket and
 * device-center connection; HandlerAfterNetworkInit.init ignores later calls.
 */
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(Network network) {
        XLog.d("network onAvailable:%s", network);
        HandlerAfterNetworkInit.init();
    }
}
