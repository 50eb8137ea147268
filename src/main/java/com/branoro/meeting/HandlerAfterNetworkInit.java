/*
 * Starts the network-dependent services once: a heartbeat, the websocket connection and, on a
 * background thread, the IoT device-center connection. The device-center step fetches gateway
 * credentials for this device over HTTP. Only when the server returns success with data does it
 * configure the IoT SDK and initialise it with an IotMessageReceiveHandler. setContext must be
 * called before init, since the SDK receives the stored context.
 */
package com.branoro.meeting;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvishew.xlog.XLog;
import com.branoro.meeting.devicecenter.DeviceConnectDetail;
import com.branoro.meeting.devicecenter.MideaBaseResponse;
import com.branoro.meeting.util.DeviceCodeUtil;
import com.branoro.plugin_util.ApiPath;
import com.quadedex.iot.sdk.MibpSdk;
import com.quadedex.iot.sdk.configurations.FlexibleConnectConfigure;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HandlerAfterNetworkInit {
    private static Context context = null;
    /**
     * Guards init so that repeated calls start the services only once.
     */
    private static Boolean isAlreadyInit = false;

    public static void setContext(Context context) {
        HandlerAfterNetworkInit.context = context;
    }

    public static void init() {
        if(isAlreadyInit) {
            return;
        }

        isAlreadyInit = true;
        new HeartBeatService().start();
        WebsocketService.Instance.connect();
        // Runs off the caller's thread because getDeviceConnectInfo makes a blocking HTTP call.
        new Thread(() -> initDeviceCenterConnect()).start();
    }

    private static void initDeviceCenterConnect() {
        DeviceConnectDetail deviceConnectInfo = getDeviceConnectInfo();
        // Without gateway credentials the SDK is never initialised, and no retry is made here.
        if (deviceConnectInfo == null) {
            XLog.d("initDeviceCenterConnect deviceConnectInfo is null");
            return;
        }
        FlexibleConnectConfigure configure = new FlexibleConnectConfigure();
        configure.setGatewaySn(deviceConnectInfo.getGateWaySn());
        configure.setGatewayKey(deviceConnectInfo.getGateWayKey());
        configure.setMoid(deviceConnectInfo.getMoId());
        configure.setGatewayType(deviceConnectInfo.getGateWayType());
        configure.setProductKey(deviceConnectInfo.getProductKey());
        IotMessageReceiveHandler handler = new IotMessageReceiveHandler();
        MibpSdk.getInstance().init(context, configure, handler);
    }

    /**
     * Returns null on any non-200 status, on a response whose success flag is false or whose data
     * is null, and on any exception, including a JSON parse failure. Try-with-resources closes the
     * response in every case.
     */
    private static DeviceConnectDetail getDeviceConnectInfo() {
        OkHttpClient client = new OkHttpClient();
        String deviceId = DeviceCodeUtil.get();
        XLog.d("deviceId:%s", deviceId);
        Request request = new Request.Builder()
                .url(ApiPath.queryDeviceGateWayUrl(deviceId))
                .get()
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 200) {
                String value = new String(response.body().bytes(), "utf-8");
                Log.i("getDeviceConnectInfo", value);
                MideaBaseResponse<DeviceConnectDetail> info = JSON.parseObject(value, new TypeReference<MideaBaseResponse<DeviceConnectDetail>>() {
                });
                if (info != null && info.getSuccess() && info.getData() != null) {
                    return info.getData();
                }
            }
        }catch (Exception e) {
            XLog.e(e);
        }
        return null;
    }
}
