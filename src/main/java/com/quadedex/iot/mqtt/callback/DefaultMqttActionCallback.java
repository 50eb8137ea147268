/*
 * Logs the outcome of an MQTT connect action, reporting the client id on success, and the client
 * id with the exception message on failure.
 */
package com.quadedex.iot.mqtt.callback;

import com.quadedex.iot.tools.utils.MLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
* @描述 连接动作回调
*/
public class DefaultMqttActionCallback implements IMqttActionListener {

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        MLog.info(getClass(),"connect success,clientId:{}",asyncActionToken.getClient().getClientId());
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // Only the exception message is logged, not its stack trace.
        MLog.warn(getClass(),"connect failed,clientId:{},reason:{}",asyncActionToken.getClient().getClientId(),exception.getMessage());
    }
}
