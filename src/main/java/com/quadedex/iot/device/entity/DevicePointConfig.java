/*
 * Pairs a device serial with its point configuration, which is held as a raw Gson JsonArray rather
 * than as typed point objects.
 */
package com.quadedex.iot.device.entity;

import com.google.gson.JsonArray;

public class DevicePointConfig {

    private String devSn;

    private JsonArray points;

    public DevicePointConfig() {
    }

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public JsonArray getPoints() {
        return points;
    }

    public void setPoints(JsonArray points) {
        this.points = points;
    }

}
