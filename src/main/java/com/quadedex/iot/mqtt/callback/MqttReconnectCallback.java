/*
 * Handles the result of a reconnect started by MibpMqttClient.reconnect. On success it restores
 * the client's remembered topic subscriptions and then logs; on failure it only logs a warning.
 */
package com.quadedex.iot.mqtt.callback;

import com.quadedex.iot.mqtt.client.MibpMqttClient;
import com.quadedex.iot.tools.utils.MLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MqttReconnectCallback implements IMqttActionListener {

    private MibpMqttClient mqttClient;

    public MqttReconnectCallback(MibpMqttClient mqttClient) {
        this.mqttClient = mqttClient;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        // buildMqttConnectOptions leaves Paho's default clean session in place, so the broker
        // drops subscriptions on reconnect and they are replayed here.
        mqttClient.reSubscribe();
        MLog.info(getClass(),"reconnect success,clientId:{}",asyncActionToken.getClient().getClientId());
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        MLog.warn(getClass(),"reconnect failed,clientId:{},reason:{}",asyncActionToken.getClient().getClientId(),exception.getMessage());
    }
}
