/*
 * Static wrapper around the device system service. setContext binds to it by action and package.
 * The connection callback stores the proxy, sets a keep-alive whitelist and does the first screen
 * setup. The other static methods forward to the proxy, so setContext must run first. Light on/off
 * share a class lock and the isLightOpen flag, so repeated requests do nothing.
 */
package com.branoro.plugin_util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.elvishew.xlog.XLog;
import com.syletro.mdservice.IMdSericelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Static bridge to the device system service over AIDL. myAIDLService stays null until
 * onServiceConnected runs and is nulled again on disconnect, which also turns light calls off.
 */
public class D3AIDLService {

    private static IMdSericelInterface myAIDLService;

    /**
     * Set by setContext and used by restartApp for the package manager and the alarm service.
     */
    public static Context context;

    private static Intent intent = new Intent();

    /**
     * Records the last light command sent. It is read and written only under the class lock.
     */
    private static Boolean isLightOpen = false;
    //服务是否已经连接
    private static Boolean serviceConnected = false;

    static {
        intent.setAction("com.mordian.SysService");
        // Setting the package makes the bind intent explicit, which Android 5 and later require
        // for bindService.
        intent.setPackage("com.syletro.mdservice");
    }

    /**
     * 绑定设备系统服务
     */
    public static void setContext(Context context) {
        D3AIDLService.context = context;
        // BIND_AUTO_CREATE starts the service if needed. The proxy only arrives later in
        // onServiceConnected, so it is still null when this call returns.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only RemoteException is caught, so this must run after the connection exists.
     */
    public static void closeDevice() {
        XLog.d("closeDevice bindService");
        try {
            myAIDLService.setLcdLight(0);
            XLog.d("closeDevice finish");
        } catch (RemoteException e) {
            XLog.e(e);
        }
    }

    /**
     * Schedules the app's own launch intent, marked with the REBOOT extra, 100 ms ahead on an RTC
     * alarm. It then ends the process with System.exit, and the alarm relaunches the app.
     * FLAG_ONE_SHOT lets the pending intent fire once.
     */
    public static void restartApp() {
        XLog.i("restartApp start");
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("REBOOT", "reboot");
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
        System.exit(0);
        XLog.i("restartApp end 1");
    }

    /**
     * Same precondition as closeDevice: the proxy must already be connected.
     */
    public static void openDevice() {
        try {
            myAIDLService.setLcdLight(255);
        } catch (RemoteException e) {
            XLog.e(e);
        }
    }

    /**
     * 查询灯是否已打开，防止重复打开
     */
    public static void openLight() {
        // The lock makes the check and update of isLightOpen atomic with closeLight. Before the
        // service connects the call does nothing and the flag stays unchanged. Any failure is
        // rethrown unchecked.
        synchronized (D3AIDLService.class) {
            try {
                if (serviceConnected) {
                    if (isLightOpen) {
                        return;
                    }
                    myAIDLService.setWhiteLedLinearToTargetByDelay(20, 2, 100);
                    isLightOpen = true;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Mirrors openLight, but only RemoteException is wrapped.
     */
    public static void closeLight() {
        synchronized (D3AIDLService.class) {
            try {
                if (serviceConnected) {
                    if (!isLightOpen) {
                        return;
                    }
                    myAIDLService.setWhiteLed(0);
                    isLightOpen = false;
                }
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A remote failure is only logged, so the caller cannot tell whether the install started.
     */
    public static void silenceInstall(String apkPath) {
        try {
            XLog.d("silenceInstall:%s", apkPath);
            myAIDLService.silenceInstall(apkPath);
        } catch (RemoteException e) {
            XLog.e(e);
        }
    }

    /**
     * Unlike silenceInstall, a remote failure here is rethrown as a RuntimeException.
     */
    public static void reboot() {
        try {
            XLog.d("reboot");
            myAIDLService.reboot();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Catches every exception, including the case where the service is not connected yet, and only
     * logs it.
     */
    public static void showStatusBar(Boolean isShow) {
        try {
            myAIDLService.showStatusBar(isShow);
        } catch (Exception e) {
            XLog.d("showStatusBar error:%s", e.getMessage());
        }
    }

    public static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // Wraps the raw binder in the typed proxy that all the static methods use.
            myAIDLService = IMdSericelInterface.Stub.asInterface(iBinder);

            try {
                List<String> list = new ArrayList<>();
                list.add("com.branoro.meeting_terminal");
                //设置保活白名单
                myAIDLService.protectAlive(list);
                // Set only after protectAlive succeeds. If protectAlive throws, the proxy is
                // stored but serviceConnected stays false, and the light calls do nothing.
                serviceConnected = true;
                //设置屏幕亮度
                myAIDLService.setLcdLight(100);
                myAIDLService.controlLeftExtraction(false);
                myAIDLService.controlRightExtraction(false);
                myAIDLService.blink(0);
                showStatusBar(true);
            } catch (Exception e) {
                XLog.e(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both makes openLight and closeLight do nothing until the next connect.
            // isLightOpen is left as it was.
            myAIDLService = null;
            serviceConnected = false;
            XLog.d("onServiceDisconnected");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // Passes to the interface default, with no extra handling.
            ServiceConnection.super.onBindingDied(name);
        }

        @Override
        public void onNullBinding(ComponentName name) {
            ServiceConnection.super.onNullBinding(name);
        }
    };
}
