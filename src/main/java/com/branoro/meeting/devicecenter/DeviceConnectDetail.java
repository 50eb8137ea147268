/*
 * Carries one gateway's connection settings: gateway serial, type and key, product key, moId,
 * project code, and the MQTT broker URL with its user name and password. Each getter and setter
 * reads or writes its field directly with no checks, so every field stays null until set.
 */
package com.branoro.meeting.devicecenter;

public class DeviceConnectDetail {
    /**
     * TopicUtils builds its topics from a gateway type and serial, though it reads them from its
     * own configure object rather than from this class.
     */
    private String gateWaySn;
    private String productKey;
    private String gateWayType;
    private String gateWayKey;
    private String moId;
    private String mqttUrl;
    private String mqttUserName;
    private String mqttPwd;
    private String projectCode;

    public String getGateWayType() {
        return gateWayType;
    }

    public void setGateWayType(String gateWayType) {
        this.gateWayType = gateWayType;
    }

    public String getGateWaySn() {
        return gateWaySn;
    }

    public void setGateWaySn(String gateWaySn) {
        this.gateWaySn = gateWaySn;
    }

    public String getGateWayKey() {
        return gateWayKey;
    }

    public void setGateWayKey(String gateWayKey) {
        this.gateWayKey = gateWayKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getMoId() {
        return moId;
    }

    public void setMoId(String moId) {
        this.moId = moId;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getMqttUrl() {
        return mqttUrl;
    }

    public void setMqttUrl(String mqttUrl) {
        this.mqttUrl = mqttUrl;
    }

    public String getMqttUserName() {
        return mqttUserName;
    }

    public void setMqttUserName(String mqttUserName) {
        this.mqttUserName = mqttUserName;
    }

    public String getMqttPwd() {
        return mqttPwd;
    }

    public void setMqttPwd(String mqttPwd) {
        this.mqttPwd = mqttPwd;
    }

    @Override
    public String toString() {
        return "DeviceConnectDetail{" +
                "gateWayType='" + gateWayType + '\'' +
                ", gateWaySn='" + gateWaySn + '\'' +
                ", gateWayKey='" + gateWayKey + '\'' +
                ", productKey='" + productKey + '\'' +
                ", moId='" + moId + '\'' +
                ", projectCode='" + projectCode + '\'' +
                ", mqttUrl='" + mqttUrl + '\'' +
                ", mqttUserName='" + mqttUserName + '\'' +
                ", mqttPwd='" + mqttPwd + '\'' +
                '}';
    }
}
