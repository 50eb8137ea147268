package com.quadedex.iot.mqtt.request;

/**
 * mqtt发送消息对象封装
 */
public class MqttPublishRequest {
}
