/*
 * Launches the main activity after device boot or on a keep-alive broadcast, first waiting a
 * bounded time for the network to come up.
 */
package com.branoro.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvishew.xlog.XLog;
import com.branoro.meeting.util.NetworkUtil;

import io.dcloud.PandoraEntryActivity;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.d("onReceive:%s" ,intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                "com.syletro.keepAlive".equals(intent.getAction())) {
            XLog.i("BootCompleteReceiver", "start application begin");
            Intent mainActivity = new Intent(context, PandoraEntryActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity is started whether or not the wait ends with a connection; the wait
            // only delays the launch.
            startUtilHasNetwork(context);
            XLog.d("网络是否连接：%s", NetworkUtil.isNetworkConnected(context));
            context.startActivity(mainActivity);
        }
    }

    private static final Integer maxCount = 20;

    /**
     * Polls connectivity every 2 seconds, at most maxCount (20) times, so the wait is capped at
     * about 40 seconds. An interrupt is logged and the loop goes on without counting that round,
     * because count is only incremented after a completed sleep.
     */
    public void startUtilHasNetwork(Context context) {
        int count = 0;
        while(!NetworkUtil.isNetworkConnected(context) && count < maxCount) {
            try {
                Thread.sleep(2 * 1000L);
                count += 1;
                XLog.d("BootCompleteReceiver：第%s次等待网络连接", count);
            } catch (InterruptedException e) {
                XLog.e(e);
            }
        }

        if(count == maxCount) {
            XLog.d("达到指定循环，网络仍然未连接");
            return;
        }

        XLog.d("BootCompleteReceiver：网络已连接");
    }
}
