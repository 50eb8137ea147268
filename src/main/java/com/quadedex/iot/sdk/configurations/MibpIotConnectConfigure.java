/*
 * Loads the IoT connection settings from the SDK properties and keeps them as one process-wide
 * instance. read builds a fresh object from the mibp. property keys and only then replaces
 * INSTANCE, so get returns null until read has succeeded once and afterwards returns the latest
 * result. The gateway and product identity fields have setters so they can be adjusted after
 * loading, while connection settings such as serverUri, qos, timeouts and credentials are
 * read-only.
 */
package com.quadedex.iot.sdk.configurations;

import android.content.Context;

import com.quadedex.iot.sdk.utils.SdkPropertyUtil;

import java.util.Properties;

/**
 * iot 服务器配置, 由 read 从 mibp-default.xml(及可选的 mibp.xml)读取, get 取得
 */
public class MibpIotConnectConfigure {

    /**
     * Assigned only by read, after every field of the new object is filled; null before the first
     * successful read.
     */
    private static MibpIotConnectConfigure INSTANCE;

    /**
     * 连接模式, 见 ConnectModel
     */
    private int model;

    private String gatewayType;

    private String gatewaySn;

    private String gatewayKey;

    /**
     * 网关是否集群部署, 集群时使用共享订阅
     */
    private boolean gatewayCluster;

    private String productKey;

    private String moid;

    /**
     * 节点类型
     */
    private Integer nodeType;

    private String serverUri;

    private int connectTimeout;

    private int beat;

    private int qos;

    private boolean autoReconnect;

    private int maxInflight;

    private String username;

    private String password;

    public static void read(Context context) {
        Properties properties = SdkPropertyUtil.loadSdkProperties(context);
        MibpIotConnectConfigure configure = new MibpIotConnectConfigure();
        // parseInt throws NumberFormatException when the key is missing or not a number; a missing
        // mibp.connect.model therefore aborts read at this line.
        configure.model = Integer.parseInt(properties.getProperty("mibp.connect.model"));
        configure.gatewayType = properties.getProperty("mibp.gateway.type");
        configure.gatewaySn = properties.getProperty("mibp.gateway.sn");
        configure.gatewayKey = properties.getProperty("mibp.gateway.key");
        // parseBoolean gives true only for the text true, ignoring case; a missing or different
        // value gives false instead of an error.
        configure.gatewayCluster = Boolean.parseBoolean(properties.getProperty("mibp.gateway.cluster"));
        configure.productKey = properties.getProperty("mibp.product.key");
        configure.moid = properties.getProperty("mibp.moid");
        // nodeType is an Integer, but valueOf still throws on a missing key, so after a successful
        // read it is never null.
        configure.nodeType = Integer.valueOf(properties.getProperty("mibp.node.type"));
        configure.serverUri = properties.getProperty("mibp.mqtt.server.uri");
        configure.connectTimeout = Integer.parseInt(properties.getProperty("mibp.mqtt.connect.timeout"));
        configure.beat = Integer.parseInt(properties.getProperty("mibp.mqtt.beat"));
        configure.qos = Integer.parseInt(properties.getProperty("mibp.mqtt.qos"));
        configure.autoReconnect = Boolean.parseBoolean(properties.getProperty("mibp.mqtt.auto.reconnect"));
        configure.maxInflight = Integer.parseInt(properties.getProperty("mibp.mqtt.max.inflight"));
        // Username and password are optional; getProperty leaves them null when the keys are
        // absent.
        configure.username = properties.getProperty("mibp.mqtt.username");
        configure.password = properties.getProperty("mibp.mqtt.password");
        // Because the shared instance changes only here, a read that throws part-way keeps the
        // previous configuration in place.
        INSTANCE = configure;
    }

    public static MibpIotConnectConfigure get() {
        return INSTANCE;
    }

    public int getModel() {
        return model;
    }

    public String getGatewayType() {
        return gatewayType;
    }

    public void setGatewayType(String gatewayType) {
        this.gatewayType = gatewayType;
    }

    public String getGatewaySn() {
        return gatewaySn;
    }

    public void setGatewaySn(String gatewaySn) {
        this.gatewaySn = gatewaySn;
    }

    public String getGatewayKey() {
        return gatewayKey;
    }

    public void setGatewayKey(String gatewayKey) {
        this.gatewayKey = gatewayKey;
    }

    public boolean isGatewayCluster() {
        return gatewayCluster;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getMoid() {
        return moid;
    }

    public void setMoid(String moid) {
        this.moid = moid;
    }

    public Integer getNodeType() {
        return nodeType;
    }

    public String getServerUri() {
        return serverUri;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getBeat() {
        return beat;
    }

    public int getQos() {
        return qos;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public int getMaxInflight() {
        return maxInflight;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
