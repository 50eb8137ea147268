package com.quadedex.iot.mqtt.listener;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 *
 *当有消息到来时，会调用此messageArrived方法，topic即为订阅的主题
 * mqttMessage为订阅的消息内容。
 */
public interface MessageReceiveListener {

    /**
     * 在收到指定主题消息，由此回调函数进行处理。
     * @param topic
     * @param mqttMessage
     */
    void receive(String topic, MqttMessage mqttMessage);
}
