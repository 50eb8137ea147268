/*
 * On any broadcast it receives, logs the event and reports a camera error to the camera proxy,
 * without checking the action.
 */
package com.branoro.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvishew.xlog.XLog;

import io.dcloud.mideaplugin.Camera2Proxy;

public class MediaServerRestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.d("MediaServerRestartReceiver restart");
        Camera2Proxy.getInstance(context).onCameraError();
    }
}
