/*
 * Logs a lost MQTT connection with the client id, server URI and the cause's message, writing the
 * text "null" when no cause is given; nothing else is done.
 */
package com.quadedex.iot.sdk.listenter;

import com.quadedex.iot.mqtt.client.MibpMqttClient;
import com.quadedex.iot.mqtt.listener.ConnectionLostListener;
import com.quadedex.iot.tools.utils.MLog;

/**
 * mqtt connection lost listener
 */
public class MqttConnectionLostListener implements ConnectionLostListener {

    @Override
    public void receive(MibpMqttClient client, Throwable throwable) {
        String reason = throwable != null ? throwable.getMessage() : "null";
        MLog.info(this.getClass(), "ConnectionLost,clientId:{},serverUri:{},reason:{}",
                client.getClientId(), client.getServerURI(), reason);
    }
}
