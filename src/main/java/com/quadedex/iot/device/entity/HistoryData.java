/*
 * Carries historical point values for one device, its serial and an array of points, set and read
 * through plain accessors.
 */
package com.quadedex.iot.device.entity;

/**
* @描述 设备历史数据体
*/
public class HistoryData {

    private String devSn;

    private DevicePoint[] points;

    public HistoryData() {}


    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public DevicePoint[] getPoints() {
        return points;
    }

    public void setPoints(DevicePoint[] points) {
        this.points = points;
    }


}
