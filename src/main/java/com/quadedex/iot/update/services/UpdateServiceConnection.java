/*
 * Logs only: a connection is logged at info with the service's class name, a disconnection at
 * warn. The binder passed in is not kept, so nothing is ever called on the service through this
 * object.
 */
package com.quadedex.iot.update.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadedex.iot.tools.utils.MLog;

/**
 * UpdateService的绑定连接，由sdk按类名创建；UpdateService的Binder不提供方法，这里只记录连接状态
 */
public class UpdateServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MLog.info(getClass(), "updateService connected:{}", name.getClassName());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MLog.warn(getClass(), "updateService disconnected:{}", name.getClassName());
    }
}
