package com.quadedex.iot.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.quadedex.iot.mqtt.configurations.MibpMqttConnectConfigure;
import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;
import com.quadedex.iot.tools.utils.MLog;

import java.util.Properties;

/**
 * sdk property load util
 */
public class SdkPropertyUtil {

    /**
     * user's property file
     */
    private static final String USER_PROPERTIES_FILE = "mibp.xml";

    /**
     * default property file
     */
    private static final String DEFAULT_PROPERTIES_FILE = "mibp-default.xml";

    /**
     * load sdk's properties
     *
     * @param context android context
     * @return properties
     */
    public static Properties loadSdkProperties(Context context) {
        context.getResources();
        // Defaults are loaded first, then the user file into the same Properties. User keys
        // override defaults; keys absent from the user file keep their defaults.
        Properties properties = loadDefaultProperties();
        // load user's properties
        try {
            // The name has no leading slash, so it resolves relative to the android.content.res
            // package. A missing file yields a null stream, and the broad catch logs that and
            // keeps the defaults.
            properties.loadFromXML(Configuration.class.getResourceAsStream(USER_PROPERTIES_FILE));
        } catch (Exception e) {
            MLog.error(SdkPropertyUtil.class, "load user properties failed, error:{}", e.getMessage());
        }
        return properties;
    }

    /**
     * default properties load
     *
     * @return default properties
     */
    private static Properties loadDefaultProperties() {
        // Returned empty if the default file is missing or fails to load.
        Properties properties = new Properties();
        // load default properties
        try {
            properties.loadFromXML(Configuration.class.getResourceAsStream(DEFAULT_PROPERTIES_FILE));
        } catch (Exception e) {
            MLog.error(SdkPropertyUtil.class, "load default properties failed, error:{}", e.getMessage());
        }
        return properties;
    }

    /**
     * build mqtt connect configure
     *
     * @return mqtt connext config
     */
    public static MibpMqttConnectConfigure buildMqttConfig(MibpIotConnectConfigure config) {
        // Only the fields listed below are carried over; the gateway type, for one, is not.
        MibpMqttConnectConfigure mqttConfig = new MibpMqttConnectConfigure();
        mqttConfig.setGatewaySn(config.getGatewaySn());
        mqttConfig.setGatewayKey(config.getGatewayKey());
        mqttConfig.setProductKey(config.getProductKey());
        mqttConfig.setNodeType(config.getNodeType());
        mqttConfig.setServerUri(config.getServerUri());
        mqttConfig.setConnectTimeout(config.getConnectTimeout());
        mqttConfig.setBeat(config.getBeat());
        mqttConfig.setQos(config.getQos());
        mqttConfig.setAutoReconnect(config.isAutoReconnect());
        mqttConfig.setMaxInflight(config.getMaxInflight());

        mqttConfig.setUsername(config.getUsername());
        mqttConfig.setPassword(config.getPassword());
        return mqttConfig;
    }
}
