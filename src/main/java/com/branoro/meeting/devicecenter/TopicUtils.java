/*
 * Builds MQTT topic strings by filling fixed templates with the gateway type and serial from one
 * static MibpIotConnectConfigure. setMibpIotConnectConfigure must run first, because every getter
 * reads that field and throws NullPointerException while it is null. Nothing is cached, so
 * replacing the configure changes every topic returned afterwards. With type "gw" and serial
 * "123", getIotRegisterTopic gives "hbt/iot/mbms/register/gw/123".
 */
package com.branoro.meeting.devicecenter;

import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;

public class TopicUtils {
    /**
     * MQTT shared-subscription prefix. With serial "123" it becomes "$share/123/", and placed
     * before a topic filter it lets subscribers in that group split the messages between them.
     */
    private static final String SHARED_PREFIX = "$share/%s/";

    /**
     * 网关/设备申请注册
     */
    private final static String IOT_REGISTER_TOPIC = "hbt/iot/mbms/register/%s/%s";

    /**
     * 网关/设备注册应答
     */
    private final static String IOT_REGISTER_RESPONSE_TOPIC = "hbt/iot/mbms/register/response/%s/%s";

    /**
     * 设备请求
     */
    private final static String IOT_REQUEST_TOPIC = "hbt/iot/mbms/request/%s/%s";

    /**
     * 设备响应
     */
    private final static String IOT_RESPONSE_TOPIC = "hbt/iot/mbms/request/response/%s/%s";

    /**
     * 设备查询消息主题
     */
    private final static String IOT_GET_TOPIC = "hbt/iot/mbms/get/%s/%s";

    /**
     * 设备查询结果消息主题
     */
    private final static String IOT_GET_RESPONSE_TOPIC = "hbt/iot/mbms/get/response/%s/%s/%s";

    /**
     * 设备控制消息主题
     */
    private final static String IOT_SET_TOPIC = "hbt/iot/mbms/set/%s/%s";

    /**
     * 设备控制结果消息主题
     */
    private final static String IOT_SET_RESPONSE_TOPIC = "hbt/iot/mbms/set/response/%s/%s/%s";

    /**
     * 设备上报消息主题
     */
    private final static String IOT_REPORT_TOPIC = "hbt/iot/mbms/report/%s/%s";

    /**
     * 心跳消息主题
     */
    private final static String IOT_BEAT_TOPIC = "hbt/iot/mbms/beat/%s/%s";

    private static MibpIotConnectConfigure mibpIotConnectConfigure;

    public static void setMibpIotConnectConfigure(MibpIotConnectConfigure configure){
        mibpIotConnectConfigure = configure;
    }

    /**
     * Only the serial is used, so every client configured with the same serial joins the same
     * group.
     */
    public static String getSharedPrefix(){
        return String.format(SHARED_PREFIX, mibpIotConnectConfigure.getGatewaySn());
    }

    public static String getIotRegisterTopic(){
        return String.format(IOT_REGISTER_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn());
    }
    public static String getIotRegisterResponseTopic(){
        return String.format(IOT_REGISTER_RESPONSE_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn());
    }
    public static String getIotRequestTopic(){
        return String.format(IOT_REQUEST_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn());
    }
    /**
     * The response topic sits under the request path, so a filter such as "hbt/iot/mbms/request/#"
     * would match both.
     */
    public static String getIotResponseTopic(){
        return String.format(IOT_RESPONSE_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn());
    }
    public static String getIotGetTopic(){
        return String.format(IOT_GET_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn());
    }
    /**
     * requestId becomes a third segment after type and serial, e.g. "r1" gives
     * "hbt/iot/mbms/get/response/gw/123/r1"; a null id is written as "null".
     */
    public static String getIotGetResponseTopic(String requestId){
        return String.format(IOT_GET_RESPONSE_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn(), requestId);
    }
    public static String getIotSetTopic(){
        return String.format(IOT_SET_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn());
    }
    public static String getIotSetResponseTopic(String requestId){
        // Same three-segment shape as the get response, under set/response.
        return String.format(IOT_SET_RESPONSE_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn(), requestId);
    }
    public static String getIotReportTopic(){
        return String.format(IOT_REPORT_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn());
    }
    public static String getIotBeatTopic(){
        return String.format(IOT_BEAT_TOPIC, mibpIotConnectConfigure.getGatewayType(), mibpIotConnectConfigure.getGatewaySn());
    }



}
