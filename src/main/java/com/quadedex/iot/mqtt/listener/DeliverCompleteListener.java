/*
 * Callback contract invoked with the Paho delivery token once an outgoing message's delivery
 * completes.
 */
package com.quadedex.iot.mqtt.listener;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

/**
 * 当消息到达服务端，即可向客户端应答ack确认，并调用deliveryComplete接口。
 */
public interface DeliverCompleteListener {

    void receive(IMqttDeliveryToken iMqttDeliveryToken);
}
