/*
 * Fallback delivery-complete handler that logs a fixed info line and ignores the token, so the
 * delivered message is never inspected.
 */
package com.quadedex.iot.mqtt.listener;

import com.quadedex.iot.tools.utils.MLog;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class DefaultDeliverCompleteListener implements DeliverCompleteListener {

    @Override
    public void receive(IMqttDeliveryToken iMqttDeliveryToken) {
        MLog.info(getClass(),"receive DeliverComplete event");
    }
}
