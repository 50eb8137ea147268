/*
 * Listens for peripheral-status broadcasts and opens the door when a switch input reports open.
 * init registers the given instance for the status action, and deinit must be passed that same
 * instance to unregister it. Only GPIO-type events are acted on.
 */
package com.branoro.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.branoro.plugin_util.MdDeviceUtil;

/**
 * 外设信息监听
 */
public class PeripheralReceiver extends BroadcastReceiver {
    public static final String TAG = "PeripheralReceiver";
    private PeripheralListener peripheralListener;
    public static final String PERIPHERAL_ACTION = "com.factory.action.peripheral.status";
    public static final int TYPE_ANTITHEFT_VALUE_IGNITE = 1;
    public static final int TYPE_ANTITHEFT_VALUE_NORMAL = 0;

    public static final int TYPE_INFRARED_VALUE_DETECTED = 0;
    public static final int TYPE_INFRARED_VALUE_LOST = 1;

    public static final int TYPE_GPIO_VALUE_OPEN = 1;
    public static final int TYPE_GPIO_VALUE_CLOSE = 0;

    public static final int OPEN_WHITE_LED_FIRST = 1;
    public static final int CLOSE_WHITE_LED = 0;

    /**
     * The broadcast's type extra is compared with these ordinals, so order matters: ANTITHEFT is
     * 0, INFRARED 1, GPIO 2. Reordering would change which type opens the door.
     */
    public enum TYPE {
        ANTITHEFT, INFRARED, GPIO, WHITE_LED, RGB_SET_GAIN
    }

    public interface PeripheralListener{
        void antitheft(int details);

        void infrared(int details);
    }

    public void setPeripheralListener(PeripheralListener peripheralListener) {
        this.peripheralListener = peripheralListener;
    }

    public static int currentDetails;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(PERIPHERAL_ACTION)) {
            return;
        }
        int type = intent.getIntExtra("type", -1);
        // Missing extras default to -1, which matches neither the GPIO ordinal nor the open value,
        // so such broadcasts do nothing.
        int details = intent.getIntExtra("details", -1);
        if(type == TYPE.GPIO.ordinal()){
            XLog.i("PeripheralReceiver TYPE.GPIO.ordinal");
            Log.e(TAG, "开光量id=" + intent.getIntExtra("id", -1) + ", 开关量开闭(1表示开,0表示闭)details=" + details);
            // Only details equal to 1 opens the door; 0 or any other value is just logged.
            if(details == TYPE_GPIO_VALUE_OPEN){
                //门磁打開
                XLog.i("PeripheralReceiver openDoor start");
                MdDeviceUtil.getInstance().openDoor(3000);
                XLog.i("PeripheralReceiver openDoor finish");
            }
        }
    }

    public static void init(Context context, PeripheralReceiver peripheralReceiver) {
        context.registerReceiver(peripheralReceiver, new IntentFilter(PERIPHERAL_ACTION));
    }

    public static void deinit(Context context, PeripheralReceiver peripheralReceiver) {
        context.unregisterReceiver(peripheralReceiver);
    }
}
