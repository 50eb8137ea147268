/*
 * Generic payload wrapping an array of per-device data and a timestamp.
 */
package com.quadedex.iot.sdk.entity;

/**
 * 设备数据: data 为各设备的数据, timestamp 为毫秒时间戳
 */
public class DeviceDataPayload<T> {

    private T[] data;

    /**
     * Kept as a String, so callers pass the millisecond value already converted to text.
     */
    private String timestamp;

    public T[] getData() {
        return data;
    }

    public void setData(T[] data) {
        this.data = data;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
