/*
 * Callback contract told the affected client and the cause whenever an MQTT connection drops.
 */
package com.quadedex.iot.mqtt.listener;

import com.quadedex.iot.mqtt.client.MibpMqttClient;

/**
 * 如果MQTT连接成功，但超过客户端发送数据的时间间隔要求而无法与服务端通信进行交互。
 * 同时，当MQTT客户端检测到网络断开或其他原因导致连接断开时都会调用connectionLost方法。
 */
public interface ConnectionLostListener {

    void receive(MibpMqttClient client, Throwable throwable);
}
