/*
 * Device model entity whose only readable member is its model name.
 */
package com.quadedex.iot.device.entity;

/**
* @描述 设备模型
*/
public class DeviceModel {

    private String modelName;

    public DeviceModel() {}

    public String getModelName() {
        return modelName;
    }
}
