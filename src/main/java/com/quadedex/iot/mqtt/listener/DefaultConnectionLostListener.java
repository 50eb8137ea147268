/*
 * Fallback connection-lost handler that only logs the cause's message at info level, leaving the
 * client untouched and attempting no reconnect.
 */
package com.quadedex.iot.mqtt.listener;

import com.quadedex.iot.mqtt.client.MibpMqttClient;
import com.quadedex.iot.tools.utils.MLog;

public class DefaultConnectionLostListener implements ConnectionLostListener {

    @Override
    public void receive(MibpMqttClient client, Throwable throwable) {
        MLog.info(getClass(),"ConnectionLost,reason:{}",throwable.getMessage());
    }
}
