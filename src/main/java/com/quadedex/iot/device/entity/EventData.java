/*
 * Holds a device's event report: serial, status, type, points, events and a trace id.
 */
package com.quadedex.iot.device.entity;

/**
* @描述 设备事件数据体
*/
public class EventData {

    private String devSn;

    private int status;

    private String devType;

    private DevicePoint[] points;

    private DeviceEvent[] event;

    private String traceId;

    public EventData() {}

}
