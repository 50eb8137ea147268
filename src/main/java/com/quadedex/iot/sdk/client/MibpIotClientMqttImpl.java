/*
 * Implements the IoT client over MQTT by reusing the connect, publish, subscribe and disconnect
 * helpers of its MibpMqttClient superclass. init converts the SDK configuration with
 * SdkPropertyUtil and applies it, then connects with the callback given at construction and
 * returns connect's result.
 */
package com.quadedex.iot.sdk.client;

import android.content.Context;

import com.quadedex.iot.mqtt.callback.DefaultMqttCallback;
import com.quadedex.iot.mqtt.client.MibpMqttClient;
import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;
import com.quadedex.iot.sdk.request.PublishMessageRequest;
import com.quadedex.iot.sdk.utils.SdkPropertyUtil;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT 模式的 iot 客户端
 */
public class MibpIotClientMqttImpl extends MibpMqttClient implements MibpIotClient {

    private final DefaultMqttCallback mqttCallback;

    public MibpIotClientMqttImpl(DefaultMqttCallback mqttCallback) {
        // The same callback instance is passed to every connect that init makes.
        this.mqttCallback = mqttCallback;
    }

    @Override
    public boolean init(MibpIotConnectConfigure configure, Context context, IMqttActionListener listener) {
        configure(SdkPropertyUtil.buildMqttConfig(configure));
        return connect(mqttCallback, context, listener);
    }

    /**
     * 请求未指定 qos 时使用连接配置的 qos
     */
    @Override
    public void publish(PublishMessageRequest request) {
        // The message text is encoded as UTF-8 bytes before it is published.
        MqttMessage mqttMessage = new MqttMessage(request.getMessage().getBytes(StandardCharsets.UTF_8));
        mqttMessage.setQos(request.getQos() != null ? request.getQos() : mibpMqttConnectConfigure.getQos());
        publishMessage(request.getTopic(), mqttMessage);
    }

    @Override
    public void subscribe(String topic, int qos) {
        subscribeTopic(topic, qos);
    }

    @Override
    public void destroy() {
        disConnected();
    }
}
