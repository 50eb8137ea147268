/*
 * Holds the settings for one MQTT gateway connection as plain mutable fields. These cover identity
 * values, the server URI, login credentials, and session tuning such as connect timeout, beat,
 * auto-reconnect, QoS and the in-flight limit. Each getter returns the field as last set, and each
 * setter overwrites it with no checks. Callers must therefore fill an instance before it is read,
 * and nothing here guards concurrent writes.
 */
package com.quadedex.iot.mqtt.configurations;

public class MibpMqttConnectConfigure {

    private String gatewaySn;

    private String gatewayKey;

    /**
     * 产品key
     */
    private String productKey;

    /**
     * 节点类型
     */
    private Integer nodeType;

    private String serverUri;

    private int connectTimeout;

    private int beat;

    private boolean autoReconnect;

    private int qos;

    /**
     * This is the only field with a starting value: 100 until setMaxInflight runs. Every other
     * field stays null, 0 or false until its setter is called.
     */
    private int maxInflight = 100;

    private String username;

    private String password;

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

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public Integer getNodeType() {
        return nodeType;
    }

    public void setNodeType(Integer nodeType) {
        this.nodeType = nodeType;
    }

    public String getServerUri() {
        return serverUri;
    }

    public void setServerUri(String serverUri) {
        this.serverUri = serverUri;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getBeat() {
        return beat;
    }

    public void setBeat(int beat) {
        this.beat = beat;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public int getQos() {
        return qos;
    }

    /**
     * Any int is stored; nothing here limits it to a range.
     */
    public void setQos(int qos) {
        this.qos = qos;
    }

    public int getMaxInflight() {
        return maxInflight;
    }

    public void setMaxInflight(int maxInflight) {
        this.maxInflight = maxInflight;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
