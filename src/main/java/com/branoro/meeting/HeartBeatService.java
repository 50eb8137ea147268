/*
 * Sends a periodic HTTP heartbeat for this device. start builds one JSON POST carrying the device
 * code, a fixed device type, the hardware model and the app's version code. It then schedules that
 * POST on a single named thread every 10 seconds, after a 2-second delay. setContext must have
 * been called first, because getVersion reads the package manager through the stored context.
 */
package com.branoro.meeting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.branoro.meeting.util.DeviceCodeUtil;
import com.branoro.plugin_util.ApiPath;
import com.quadedex.iot.tools.thread.NamedThreadFactory;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HeartBeatService {
    private static Context context = null;

    /**
     * Sent as the deviceType field of every heartbeat.
     */
    private static final String meetingPad = "meetingRoomPad";

    /**
     * Built once when the class loads, from the service path ApiPath returns at that moment.
     */
    private static final String heartBeatUrl = ApiPath.getServicePath() + "/device/heartbeat";

    /**
     * Single-thread scheduler, so heartbeats never overlap; each call to start creates a new one.
     */
    private ScheduledExecutorService beatExecutor;


    public static void setContext(Context context) {
        HeartBeatService.context = context;
    }

    public HeartBeatService(){

    }

    public void start(){
        Log.i("HeartBeatService", "start");
        try{
            beatExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("heart-beat-thread"));
            OkHttpClient client = new OkHttpClient();
            String deviceId = DeviceCodeUtil.get();
            Log.i("deviceId", deviceId);
            // The body is built once here, so every beat resends the same values, and a changed
            // device code or version is not picked up until start runs again.
            HeartBeatRequest heartBeatRequest = new HeartBeatRequest(deviceId, meetingPad, Build.MODEL, getVersion());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(heartBeatRequest));

            Request httpRequest = new Request.Builder()
                    .url(heartBeatUrl)
                    .post(body)
                    .build();
            // Each run opens and immediately closes the response, discarding the reply. An
            // IOException is only logged, so the schedule keeps running.
            beatExecutor.scheduleAtFixedRate(()-> {
                try{
                    client.newCall(httpRequest).execute().close();
                }catch (IOException e){
                    Log.i("HeartBeatService error", e.getMessage());
                }
            }, 2, 10, TimeUnit.SECONDS);
        }catch (Exception e){
            // A failure while building the scheduler or request is logged, and start returns with
            // possibly no heartbeat scheduled.
            Log.e("HeartBeatServiceError", e.getMessage());
        }
    }

    /**
     * Returns the version code as a decimal string, e.g. versionCode 47 gives "47". If the lookup
     * throws, it returns the empty string.
     */
    private String getVersion() {
        String version = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                version = "" + packageInfo.versionCode;
            }
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * JSON payload of the heartbeat. fastjson serialises it through its getters, so the four
     * getter names decide the field names sent to the server.
     */
    private static class HeartBeatRequest {
        private String deviceCode;
        private String deviceType;
        private String deviceModel;
        private String version;

        public HeartBeatRequest() {
        }

        public String getDeviceCode() {
            return deviceCode;
        }

        public void setDeviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public HeartBeatRequest(String deviceCode, String deviceType, String deviceModel, String version) {
            this.deviceCode = deviceCode;
            this.deviceType = deviceType;
            this.deviceModel = deviceModel;
            this.version = version;
        }

        @Override
        public String toString() {
            return "HeartBeatRequest{" +
                    "deviceCode='" + deviceCode + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", deviceModel='" + deviceModel + '\'' +
                    ", version='" + version + '\'' +
                    '}';
        }
    }
}
