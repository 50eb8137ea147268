/*
 * Connection modes with integer codes: MQTT is 1 and HTTP2 is 2.
 */
package com.quadedex.iot.sdk.enumerates;

/**
 * 连接模式, code 对应配置项 mibp.connect.model
 */
public enum ConnectModel {

    MQTT(1),

    HTTP2(2);

    private final int code;

    ConnectModel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
