/*
 * Holds a device's code, name, model name and type as plain private fields.
 */
package com.quadedex.iot.device.entity;

/**
* @描述 设备实体
*/
public class Device {

    private String code;

    private String name;

    private String modelName;

    private String deviceType;

    public Device() {
    }


}
