package com.quadedex.iot.device.entity;

/**
* @描述 设备事件, 作为 EventData.event 的元素类型; 当前代码不读取其成员
*/
public class DeviceEvent {

    public DeviceEvent() {}
}
