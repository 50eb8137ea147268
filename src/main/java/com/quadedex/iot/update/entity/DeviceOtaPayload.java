/*
 * Holds the device data array of an upgrade command; getData returns the array itself, or null
 * when it was never filled.
 */
package com.quadedex.iot.update.entity;

import com.quadedex.iot.device.entity.DeviceData;

/**
 * 远程升级指令的payload，升级信息在第一个设备数据的第一个点位值中
 */
public class DeviceOtaPayload {
    private DeviceData[] data;

    public DeviceData[] getData() {
        return data;
    }
}
