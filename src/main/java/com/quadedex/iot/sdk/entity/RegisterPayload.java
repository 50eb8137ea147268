/*
 * Registration payload holding the gateway key and the product key; written only through setters.
 */
package com.quadedex.iot.sdk.entity;

/**
 * 设备入网数据: 网关key 与产品key
 */
public class RegisterPayload {

    private String key;

    private String productKey;

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
