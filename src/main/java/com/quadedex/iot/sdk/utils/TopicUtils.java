package com.quadedex.iot.sdk.utils;

import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;

/**
 * topic util
 */
public class TopicUtils {

    /**
     * shared prefix topic
     */
    private static final String SHARED_PREFIX = "$share/%s/";
    /**
     * iot register topic template
     */
    private static final String IOT_REGISTER_TOPIC = "hbt/iot/mbms/register/%s/%s";
    /**
     * iot register response topic template
     */
    private static final String IOT_REGISTER_RESPONSE_TOPIC = "hbt/iot/mbms/register/response/%s/%s";
    /**
     * iot request topic template
     */
    private static final String IOT_REQUEST_TOPIC = "hbt/iot/mbms/request/%s/%s";
    /**
     * iot response topic template
     */
    private static final String IOT_RESPONSE_TOPIC = "hbt/iot/mbms/request/response/%s/%s";
    /**
     * iot get topic template
     */
    private static final String IOT_GET_TOPIC = "hbt/iot/mbms/get/%s/%s";
    /**
     * iot get response topic template
     */
    private static final String IOT_GET_RESPONSE_TOPIC = "hbt/iot/mbms/get/response/%s/%s/%s";
    /**
     * iot set topic template
     */
    private static final String IOT_SET_TOPIC = "hbt/iot/mbms/set/%s/%s";
    /**
     * iot set response topic template
     */
    private static final String IOT_SET_RESPONSE_TOPIC = "hbt/iot/mbms/set/response/%s/%s/%s";
    /**
     * iot report topic template
     */
    private static final String IOT_REPORT_TOPIC = "hbt/iot/mbms/report/%s/%s";
    /**
     * iot beat topic template
     */
    private static final String IOT_BEAT_TOPIC = "hbt/iot/mbms/beat/%s/%s";

    /**
     * build shared topic prefix
     *
     * @return prefix that start with '$'
     */
    public static String getSharedPrefix() {
        // MQTT shared-subscription prefix with the gateway sn as group name. Example: sn "123"
        // gives "$share/123/".
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        return String.format(SHARED_PREFIX, configure.getGatewaySn());
    }

    /**
     * get iot register topic
     *
     * @return register topic
     */
    public static String getIotRegisterTopic() {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        // Example: type "GW", sn "123" give "hbt/iot/mbms/register/GW/123". Every topic here is
        // rebuilt from the configuration on each call.
        return String.format(IOT_REGISTER_TOPIC, configure.getGatewayType(), configure.getGatewaySn());
    }

    /**
     * get iot register response topic
     *
     * @return register response topic
     */
    public static String getIotRegisterResponseTopic() {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        // MqttMessageReceiveListener matches incoming topics against this value, so it must stay
        // in sync with the cloud side.
        return String.format(IOT_REGISTER_RESPONSE_TOPIC, configure.getGatewayType(), configure.getGatewaySn());
    }

    /**
     * get iot request topic
     *
     * @return request topic
     */
    public static String getIotRequestTopic() {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        return String.format(IOT_REQUEST_TOPIC, configure.getGatewayType(), configure.getGatewaySn());
    }

    /**
     * get iot response topic
     *
     * @return response topic
     */
    public static String getIotResponseTopic() {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        // The response topic lives under "request/response", not a separate "response" segment.
        return String.format(IOT_RESPONSE_TOPIC, configure.getGatewayType(), configure.getGatewaySn());
    }

    /**
     * get iot get topic
     *
     * @return get topic
     */
    public static String getIotGetTopic() {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        return String.format(IOT_GET_TOPIC, configure.getGatewayType(), configure.getGatewaySn());
    }

    /**
     * get iot get response topic
     *
     * @return get response topic
     */
    public static String getIotGetResponseTopic(String seqNo) {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        // Example: seqNo "42" gives "hbt/iot/mbms/get/response/GW/123/42". Replies are addressed
        // per request.
        return String.format(IOT_GET_RESPONSE_TOPIC,
                configure.getGatewayType(), configure.getGatewaySn(), seqNo);
    }

    /**
     * get iot set topic
     *
     * @return set topic
     */
    public static String getIotSetTopic() {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        return String.format(IOT_SET_TOPIC, configure.getGatewayType(), configure.getGatewaySn());
    }

    /**
     * get iot set response topic
     *
     * @return set response topic
     */
    public static String getIotSetResponseTopic(String seqNo) {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        // Same layout as the get response topic, with "set" in place of "get" and the seqNo as
        // last segment.
        return String.format(IOT_SET_RESPONSE_TOPIC,
                configure.getGatewayType(), configure.getGatewaySn(), seqNo);
    }

    /**
     * get iot report topic
     *
     * @return report topic
     */
    public static String getIotReportTopic() {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        return String.format(IOT_REPORT_TOPIC, configure.getGatewayType(), configure.getGatewaySn());
    }

    /**
     * get iot beat topic
     *
     * @return beat topic
     */
    public static String getIotBeatTopic() {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        return String.format(IOT_BEAT_TOPIC, configure.getGatewayType(), configure.getGatewaySn());
    }

}
