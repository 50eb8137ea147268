/*
 * Builds the backend REST and WebSocket URLs. The base is prod or test, chosen through
 * ActiveProfile. If the meeting.platform system property is set, the host is rewritten. Each
 * endpoint getter appends its relative path to getServicePath.
 */
package com.branoro.plugin_util;

public class ApiPath {

    private static String prodApiPath = "https://prod-api.example/api/apps-witpark-application/";

    /**
     * Both WebSocket paths end in "userId=", so the user id has to be appended to them.
     */
    private static String prodWsPath = "wss://prod-api.example/api/mibp-basic-websocket/v1/listener?appId=witpark-platform-application&userId=";

    private static String testWsPath = "wss://test-api.example/api/mibp-basic-websocket/v1/listener?appId=witpark-platform-application&userId=";

    private static String testApiPath = "https://test-api.example/api/apps-witpark-application/";

    private static String queryDeviceGateWaySn = "device/dateway/query?deviceCode=";//查询通信信息

    private static String swipeCardUrl = "meeting/pad/swipe-card";//刷住户卡

    private static String updateProcess = "device-update/process";//更新过程上报

    /**
     * Host and port of the platform, e.g. 127.0.0.1:18080, from the system property
     * meeting.platform; when set it replaces the profile's host over plain http and ws.
     */
    private static String platform = System.getProperty("meeting.platform");



    public static String getServicePath() {
        String path = ActiveProfile.isProd() ? prodApiPath : testApiPath;
        return platform == null ? path : path.replaceFirst("^https://[^/]+", "http://" + platform);
    }

    public static String getWsPath() {
        String path = ActiveProfile.isProd() ? prodWsPath : testWsPath;
        // Works the same way for wss, producing ws, and the query string with its trailing userId=
        // is left in place.
        return platform == null ? path : path.replaceFirst("^wss://[^/]+", "ws://" + platform);
    }

    public static String queryDeviceGateWayUrl(String deviceCode) {
        // deviceCode is appended as given, with no URL encoding.
        return getServicePath() + queryDeviceGateWaySn + deviceCode;
    }

    public static String getSwipeCard() {
        return getServicePath() + swipeCardUrl;
    }

    public static String getUpdateProcess(){
        return getServicePath() + updateProcess;
    }
}
