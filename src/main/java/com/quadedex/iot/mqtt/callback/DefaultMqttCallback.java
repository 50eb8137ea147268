/*
 * Receives Paho client events and routes each one to a listener: lost connections, arrived
 * messages and completed deliveries. Any listener not passed to a constructor gets its default
 * implementation. The MibpMqttClient field starts null and is filled by setMqttClient, which
 * MibpMqttClient.connect calls before registering this callback. On a lost connection, that client
 * is handed to a new reconnect task and then to the lost-connection listener.
 */
package com.quadedex.iot.mqtt.callback;

import android.content.Context;

import com.quadedex.iot.mqtt.client.MibpMqttClient;
import com.quadedex.iot.mqtt.listener.ConnectionLostListener;
import com.quadedex.iot.mqtt.listener.DefaultConnectionLostListener;
import com.quadedex.iot.mqtt.listener.DefaultDeliverCompleteListener;
import com.quadedex.iot.mqtt.listener.DefaultMessageReceiveListener;
import com.quadedex.iot.mqtt.listener.DeliverCompleteListener;
import com.quadedex.iot.mqtt.listener.MessageReceiveListener;
import com.quadedex.iot.mqtt.task.MqttReconnectTask;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
* @描述 客户端连接回调
*/
public class DefaultMqttCallback implements MqttCallback {

    /**
     * Stored for callers; MibpMqttClient.connect reads it through getContext to build its
     * underlying client.
     */
    private final Context context;

    /**
     * Not final because the owning client wrapper is attached after construction through
     * setMqttClient.
     */
    private MibpMqttClient mqttClient;

    private final ConnectionLostListener connectionLostListener;

    private final MessageReceiveListener messageReceiveListener;

    private final DeliverCompleteListener deliverCompleteListener;

    /**
     * 默认构造函数,所有监听器均使用默认实现
     */
    public DefaultMqttCallback(Context context){
        this.context=context;
        this.connectionLostListener=new DefaultConnectionLostListener();
        this.messageReceiveListener=new DefaultMessageReceiveListener();
        this.deliverCompleteListener=new DefaultDeliverCompleteListener();
    }

    /**
     * 指定消息接收监听的构造函数,其余监听器使用默认实现
     */
    public DefaultMqttCallback(Context context,MessageReceiveListener messageReceiveListener){
        this.context=context;
        this.connectionLostListener=new DefaultConnectionLostListener();
        this.messageReceiveListener=messageReceiveListener;
        this.deliverCompleteListener=new DefaultDeliverCompleteListener();
    }

    /**
     * 指定消息接收监听和掉线监听的构造函数,发送完成监听使用默认实现
     */
    public DefaultMqttCallback(Context context,ConnectionLostListener connectionLostListener, MessageReceiveListener messageReceiveListener){
        this.context=context;
        this.connectionLostListener=connectionLostListener;
        this.messageReceiveListener=messageReceiveListener;
        this.deliverCompleteListener=new DefaultDeliverCompleteListener();
    }

    /**
     * 全参的构造函数
     */
    public DefaultMqttCallback(Context context,ConnectionLostListener connectionLostListener, MessageReceiveListener messageReceiveListener, DeliverCompleteListener deliverCompleteListener){
        this.context=context;
        this.connectionLostListener=connectionLostListener;
        this.messageReceiveListener=messageReceiveListener;
        this.deliverCompleteListener=deliverCompleteListener;
    }

    @Override
    public void connectionLost(Throwable cause) {
        //开启自动重连任务
        new MqttReconnectTask(mqttClient).startReconnectTask();
        // Runs after the reconnect task has been started and receives the same client, which is
        // null if setMqttClient was never called.
        connectionLostListener.receive(mqttClient,cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // Exceptions thrown by the listener are not caught here and pass up to the Paho client
        // that invoked this callback.
        messageReceiveListener.receive(topic,message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // Paho calls this once a published message has completed its delivery handshake.
        deliverCompleteListener.receive(token);
    }

    public Context getContext() {
        return context;
    }

    public MibpMqttClient getMqttClient() {
        return mqttClient;
    }

    public void setMqttClient(MibpMqttClient mqttClient) {
        this.mqttClient = mqttClient;
    }
}
