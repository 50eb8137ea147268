/*
 * Plain holder for the gateway type, serial number, key, product key and moid supplied at run
 * time. Every field starts null and has a getter and setter, so a caller fills in only the values
 * that should replace the loaded ones.
 */
package com.quadedex.iot.sdk.configurations;

/**
 * 运行时提供的连接参数, 非空字段覆盖配置文件中的值
 */
public class FlexibleConnectConfigure {

    private String gatewayType;

    private String gatewaySn;

    private String gatewayKey;

    private String productKey;

    private String moid;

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
}
