/*
 * Exposes device helpers to the uni-app JavaScript side: a persisted device id, QR code images
 * from QrUtil, log forwarding, a jump to system settings and a Wi-Fi scan. The scan path registers
 * a broadcast receiver and starts a scan. It then spins on the calling thread until the receiver
 * stores the results and sets a shared volatile flag. Finally it unregisters the receiver and
 * converts each ScanResult into a WifiInfo.
 */
package com.branoro.plugin_util;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class UtilModule extends UniModule {
    public static final String DEVICE_ID_KEY="deviceId";
    private static final String Tag="UtilModule";
    /**
     * Set to true by toDesktop.
     */
    public static Boolean isToDesk=false;
    private static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    private WifiManager wifiManager;
    private UtilModule.WifiScanReceiver wifiScanReceiver = new UtilModule.WifiScanReceiver();
    /**
     * Written by the receiver and polled by performWifiScan on another thread; volatile so the
     * polling loop sees the change.
     */
    private volatile Boolean scanWifiListFinish = false;
    private List<ScanResult> wifiList = new ArrayList<>();
    //获取设备id
    @UniJSMethod(uiThread = false)
    public void getDeviceId(JSCallback jsCallback) {
        // Reads the id from preferences first. On a null result it reads ANDROID_ID and stores it,
        // so later calls return the stored value.
        String deviceId=PreferencesUtils.getString(mUniSDKInstance.getContext(), DEVICE_ID_KEY);
        if (deviceId==null){
            deviceId = Settings.System.getString(mUniSDKInstance.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            PreferencesUtils.putString(mUniSDKInstance.getContext(),DEVICE_ID_KEY,deviceId);
        }
        Log.i(Tag, "deviceId:" +deviceId);
        jsCallback.invoke(deviceId);
    }

    @UniJSMethod(uiThread = false)
    public String getDimension(String content) {
        // Null or empty content returns "" without calling QrUtil.
        if (content == null || content.length() == 0) {
            return "";
        }

        return QrUtil.getDimension(content);
    }

    @UniJSMethod(uiThread = false)
    public void showCamera(){
        // Runs on a new thread so the JavaScript call returns without waiting for it.
        new Thread(() -> FaceDetectThread.updateHasPeople()).start();
    }

    @UniJSMethod(uiThread = false)
    public void toDesktop(){
        XLog.d("toDesktop");
        // The assignment sets isToDesk to true and passes that same true to showStatusBar.
        D3AIDLService.showStatusBar(isToDesk = true);
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        mUniSDKInstance.getContext().startActivity(intent);
    }

    @UniJSMethod(uiThread = false)
    public void showToolBar(Boolean isShow){
    }

    @UniJSMethod(uiThread = false)
    public void log(String logTag,String value){
        XLog.d("%s:%s",logTag,value);
    }


    private class WifiScanReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only scan-results broadcasts replace wifiList and release the wait in
            // performWifiScan.
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                wifiList = wifiManager.getScanResults();
                scanWifiListFinish = true;
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public List<WifiInfo> getWifiList() {
        // Without fine location permission, this requests it from the hosting Activity and returns
        // an empty list at once, so the caller must call again after the grant. The cast requires
        // the module's context to be an Activity.
        Context context = mUniSDKInstance.getContext();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 检查权限是否已授权
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 权限未授权，请求权限
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_CODE);
            return new ArrayList<>();
        }

        List<ScanResult> scanResults = performWifiScan();
        List<WifiInfo> wifiInfoList = new ArrayList<>();

        for (ScanResult scanResult : scanResults) {
            WifiInfo wifiInfo = new WifiInfo(scanResult);
            wifiInfoList.add(wifiInfo);
        }

        return wifiInfoList;
    }

    private List<ScanResult> performWifiScan() {
        Context context = mUniSDKInstance.getContext();
        // 注册WifiScanReceiver广播接收器
        context.registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Reset before startScan so a true left over from an earlier scan does not end this wait
        // immediately.
        scanWifiListFinish = false;
        // 开始Wifi扫描，并等待广播接收器收到结果
        wifiManager.startScan();
        // Spins until onReceive sets the flag, so the call returns only after a scan-results
        // broadcast arrives.
        while (!scanWifiListFinish) {

        }
        // Unregistered after the wait so the next call can register the same receiver object
        // again.
        context.unregisterReceiver(wifiScanReceiver);

        return wifiList;
    }
}
