/*
 * Remote configuration payload wrapping an array of device point configurations, exposed only
 * through a getter.
 */
package com.quadedex.iot.sdk.entity;

import com.quadedex.iot.device.entity.DevicePointConfig;

/**
 * 远程配置: 每个设备的点位配置
 */
public class ConfigPayload {

    private DevicePointConfig[] data;

    public DevicePointConfig[] getData() {
        return data;
    }
}
