/*
 * Device point entity holding a name, a value of any type and an integer status; of these, only
 * the value can be read back.
 */
package com.quadedex.iot.device.entity;

/**
* @描述 设备点位
*/
public class DevicePoint {

    private String name;

    private Object value;

    private int status;

    public DevicePoint() {}

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
