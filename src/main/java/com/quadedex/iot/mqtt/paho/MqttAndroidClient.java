/*
 * Wraps a Paho asynchronous MQTT client behind the connect, publish, subscribe, unsubscribe and
 * disconnect calls the SDK makes. setCallback has to come before the first connect, because the
 * stored callback is handed to Paho only at the moment connect creates the client. publish,
 * subscribe, unsubscribe and disconnect use that client directly, so they must only be called
 * after connect has run; isConnected alone is usable beforehand and reports false.
 */
package com.quadedex.iot.mqtt.paho;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Android 端 MQTT 客户端, 委托给 Paho 的 MqttAsyncClient(内存持久化)。
 * 底层客户端在第一次 connect 时创建, 地址错误等异常因此以 MqttException 的形式由 connect 抛出。
 * Paho 客户端自带网络线程, 不需要 Context。
 */
public class MqttAndroidClient {

    private final String serverURI;

    private final String clientId;

    private MqttCallback callback;

    private MqttAsyncClient client;

    /**
     * The context argument is neither stored nor used.
     */
    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        this.serverURI = serverURI;
        this.clientId = clientId;
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
        // Later connect calls reuse the existing client, so a callback set after the first connect
        // never reaches Paho.
        if (client == null) {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
            client.setCallback(this.callback);
        }
        return client.connect(options, userContext, callback);
    }

    public boolean isConnected() {
        // Checks for a missing client first, so the answer before any connect is false.
        return client != null && client.isConnected();
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message) throws MqttException {
        return client.publish(topic, message);
    }

    public IMqttToken subscribe(String topic, int qos) throws MqttException {
        return client.subscribe(topic, qos);
    }

    public IMqttToken unsubscribe(String[] topic) throws MqttException {
        return client.unsubscribe(topic);
    }

    public IMqttToken disconnect() throws MqttException {
        return client.disconnect();
    }

    public String getClientId() {
        return clientId;
    }

    public String getServerURI() {
        return serverURI;
    }
}
