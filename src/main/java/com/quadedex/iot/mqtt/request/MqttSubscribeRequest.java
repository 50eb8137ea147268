package com.quadedex.iot.mqtt.request;

/**
 * mqtt发送订阅消息对象封装
 */
public class MqttSubscribeRequest {
}
