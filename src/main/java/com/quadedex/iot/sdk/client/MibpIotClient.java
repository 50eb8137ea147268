/*
 * Defines the lifecycle of an SDK IoT connection: init connects from a configuration and reports
 * the outcome to a listener, after which messages can be published and topics subscribed until
 * destroy closes it.
 */
package com.quadedex.iot.sdk.client;

import android.content.Context;

import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;
import com.quadedex.iot.sdk.request.PublishMessageRequest;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/**
 * iot 连接客户端
 */
public interface MibpIotClient {

    /**
     * 按配置建立连接, 连接结果通过 listener 回调
     */
    boolean init(MibpIotConnectConfigure configure, Context context, IMqttActionListener listener);

    void publish(PublishMessageRequest request);

    void subscribe(String topic, int qos);

    void destroy();

    boolean isConnected();
}
