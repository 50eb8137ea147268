/*
 * Fallback inbound-message handler that logs the topic and the payload, decoded with the platform
 * default charset, and does nothing else.
 */
package com.quadedex.iot.mqtt.listener;

import com.quadedex.iot.tools.utils.MLog;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class DefaultMessageReceiveListener implements MessageReceiveListener {

    @Override
    public void receive(String topic, MqttMessage mqttMessage) {
        MLog.info(getClass(), "receive message, topic:{}, content:{}", topic, new String(mqttMessage.getPayload()));
    }
}
