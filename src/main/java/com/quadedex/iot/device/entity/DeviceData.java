/*
 * Mutable carrier for one device's report: serial, integer status, type string and an array of
 * point values, read and written through plain getters and setters.
 */
package com.quadedex.iot.device.entity;

/**
* @描述 设备通用数据体
*/
public class DeviceData {

    private String devSn;

    private int status;

    private String devType;

    private DevicePoint[] points;

    public DeviceData() {}


    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public DevicePoint[] getPoints() {
        return points;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through getPoints.
     */
    public void setPoints(DevicePoint[] points) {
        this.points = points;
    }


}
