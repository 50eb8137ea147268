/*
 * Wraps an MqttAndroidClient in a fixed order of use. configure builds the connect options;
 * connect creates the underlying client, attaches the callback and blocks until a pool task
 * finishes connecting; later calls publish, subscribe or disconnect through that client.
 * Publishing runs on a thread pool, while subscribing and unsubscribing run on the caller's
 * thread. Successful subscriptions are remembered in a concurrent map, so reSubscribe can replay
 * them after MqttReconnectCallback reports a reconnect.
 */
package com.quadedex.iot.mqtt.client;

import android.content.Context;

import com.quadedex.iot.mqtt.callback.DefaultMqttCallback;
import com.quadedex.iot.mqtt.callback.MqttReconnectCallback;
import com.quadedex.iot.mqtt.configurations.MibpMqttConnectConfigure;
import com.quadedex.iot.mqtt.paho.MqttAndroidClient;
import com.quadedex.iot.tools.thread.NamedThreadFactory;
import com.quadedex.iot.tools.utils.MLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
* @描述 MQTT客户端
*/
public class MibpMqttClient {

    protected MibpMqttConnectConfigure mibpMqttConnectConfigure;

    private MqttAndroidClient mqttClient;

    private MqttConnectOptions mqttConnectOptions;

    private final ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(10,new NamedThreadFactory("mibp-mqtt"));

    /**
     * Maps each topic to the QoS it was last subscribed with; entries are added only after the
     * broker call succeeds, removed on unsubscribe and replayed by reSubscribe.
     */
    private Map<String, Integer> subscribeTopics = new ConcurrentHashMap<>();

    /**
     * Because the work queue is unbounded, the pool stays at its 5 core threads and extra tasks
     * wait in the queue rather than adding threads.
     */
    private final ExecutorService mqttExecutor = new ThreadPoolExecutor(5,10,60, TimeUnit.SECONDS
            ,new LinkedBlockingDeque<>(),new NamedThreadFactory("mibp-mqtt-pool"));

    /**
     * Written by configure and read by connect; volatile so a write on one thread is seen by a
     * connect running on another.
     */
    private volatile boolean configured=false;

    public MibpMqttClient() {}

    /**
     * Must run before connect. The options are built once from the current settings, so later
     * changes to the configure object are not picked up.
     */
    public void configure(MibpMqttConnectConfigure mibpMqttConnectConfigure) {
        this.mibpMqttConnectConfigure=mibpMqttConnectConfigure;
        this.configured=true;
        this.mqttConnectOptions=buildMqttConnectOptions();
    }

    /**
     * 连接mqtt,返回true代表连接成功
     */
    public boolean connect(DefaultMqttCallback defaultMqttCallback, Context context, IMqttActionListener iMqttActionListener){

        AtomicBoolean finish=new AtomicBoolean(false);
        AtomicBoolean result=new AtomicBoolean(false);

        //1.已经连接过,不需要连接
        boolean isNeedConnect= configured && !(mqttClient!=null && mqttClient.isConnected());

        // A connect is attempted only when configured and no connected client exists yet. Example:
        // configured with an already connected client gives false, so the else branch runs and the
        // call returns false.
        if(isNeedConnect){
            //2.调用mqttClient.connect方法连接mqtt
            String serverUri=mibpMqttConnectConfigure.getServerUri();
            String gatewaySn=mibpMqttConnectConfigure.getGatewaySn();
            // The gateway serial serves as the MQTT client id; each new client replaces any
            // earlier one.
            mqttClient=new MqttAndroidClient(defaultMqttCallback.getContext(),serverUri,gatewaySn);
            // The callback must know this wrapper before any event arrives, because connectionLost
            // passes it to the reconnect task.
            defaultMqttCallback.setMqttClient(this);
            //3.调用mqttClient.setCallBack设置回调
            mqttClient.setCallback(defaultMqttCallback);
            // The connect runs on the pool while the calling thread waits below for finish, so to
            // its caller connect behaves as a blocking call.
            mqttExecutor.submit(()->{
                try {
                    // Waits until the server accepted the connection; a refusal or timeout throws.
                    mqttClient.connect(mqttConnectOptions,context, iMqttActionListener).waitForCompletion();
                    result.set(true);
                } catch (MqttException e) {
                    MLog.error(getClass(),"connect to mqtt server error:{}",e.getMessage());
                }
                // Set after success and after MqttException alike, so the waiting loop ends in
                // both cases.
                finish.set(true);
            });
        }else{
            MLog.warn(getClass(),"mqtt connect option is not configured");
            finish.set(true);
        }
        //4.返回连接结果
        while(!finish.get()){
            //等待结果返回
        }
        return result.get();
    }

    /**
     * MQTT重新连接
     */
    public boolean reconnect(MqttReconnectCallback mqttReconnectCallback){
        if(mqttClient==null){
            MLog.warn(getClass(),"mqtt client not init");
            return false;
        }
        try {
            // A null user context is passed; the outcome goes to mqttReconnectCallback, which
            // resubscribes on success.
            IMqttToken mqttToken=mqttClient.connect(mqttConnectOptions,null,mqttReconnectCallback);
            // Waits at most 3000 ms; a timeout or failed connect throws, so reaching the next line
            // means the connect completed in time.
            mqttToken.waitForCompletion(3000);
            MLog.info(getClass(),"mqtt client reconnect success,clientId:{}",mqttClient.getClientId());
            return true;
        } catch (Exception e) {
            MLog.error(getClass(),"reconnect to mqtt server error:{}",e.getMessage(),e);
        }
        return false;
    }

    /**
     * 发布消息,提交到线程池中发送
     * @param topic 主题
     * @param mqttMessage 消息
     */
    public void publishMessage(String topic,MqttMessage mqttMessage){
        //若客户端已经建立连接,则进行消息发送,否则放弃
        boolean canPublish= mqttClient!=null && mqttClient.isConnected();
        // Connection state is checked once on the calling thread; the publish itself runs later on
        // the pool, and its failures are only logged, so the caller gets no result.
        if(canPublish){
            mqttExecutor.submit(()->{
                try {
                    mqttClient.publish(topic,mqttMessage);
                } catch (MqttException e) {
                    MLog.error(getClass(),"publish message filed with exception:{}",e.getMessage());
                }
            });
        }else{
            MLog.warn(getClass(),"publishMessage failed, mqttClient not init or not connected");
        }
    }

    /**
     * 订阅Topic
     * @param topic
     * @param qos
     */
    protected void subscribeTopic(String topic,int qos){
        boolean canSubscribe=mqttClient!=null && mqttClient.isConnected();
        if(canSubscribe){
            try {
                mqttClient.subscribe(topic,qos);
                // Recorded only after subscribe returns, so a failed subscription is not replayed;
                // subscribing to the same topic again overwrites the stored QoS.
                subscribeTopics.put(topic,qos);
            } catch (MqttException e) {
                MLog.error(getClass(),"subscribeTopic failed, errorMsg:{}",e.getMessage());
            }
        }else{
            MLog.warn(getClass(),"subscribeTopic failed, mqttClient not init or not connected");
        }
    }

    /**
     * 取消订阅Topic
     * @param topic
     */
    protected void unSubscribeTopic(String[] topic){
        boolean canUnsubscribe=mqttClient!=null && mqttClient.isConnected();
        if(canUnsubscribe){
            try {
                mqttClient.unsubscribe(topic);
                for(String eachTopic : topic){
                    subscribeTopics.remove(eachTopic);
                }
            } catch (MqttException e) {
                MLog.error(getClass(),"unsubscribeTopic failed, errorMsg:{}",e.getMessage());
            }
        }else{
            MLog.warn(getClass(),"unsubscribeTopic failed, mqttClient not init or not connected");
        }
    }

    /**
     * 断开重连后重新订阅
     */
    public void reSubscribe(){
        // Each replayed subscribe puts its topic back into the map being iterated, which
        // ConcurrentHashMap allows; if the client is not connected, each topic is skipped with a
        // warning but kept.
        for(String topic : subscribeTopics.keySet()){
            subscribeTopic(topic,subscribeTopics.get(topic));
        }
    }

    /**
     * 断开连接
     */
    public void disConnected(){
        boolean canDisconnect=mqttClient!=null && mqttClient.isConnected();
        if(canDisconnect){
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                MLog.error(getClass(),"disConnected failed, errorMsg:{}",e.getMessage());
            }
        }else{
            MLog.warn(getClass(),"disConnected failed, mqttClient not init or not connected");
        }
    }

    /**
     * 是否连接
     */
    public boolean isConnected(){
        return mqttClient.isConnected();
    }

    /**
     * 当前连接的clientId
     */
    public String getClientId(){
        return mqttClient.getClientId();
    }

    /**
     * 当前连接的serverUri
     */
    public String getServerURI(){
        return mqttClient.getServerURI();
    }

    /**
     * 构建MQTT连接配置Options
     */
    private MqttConnectOptions buildMqttConnectOptions(){

        MqttConnectOptions mqttConnectOptions=new MqttConnectOptions();
        //保持连接时长(单位秒)
        mqttConnectOptions.setKeepAliveInterval(60);
        //连接超时(单位秒)
        mqttConnectOptions.setConnectionTimeout(mibpMqttConnectConfigure.getConnectTimeout());
        //最大未完成发送的消息数
        mqttConnectOptions.setMaxInflight(mibpMqttConnectConfigure.getMaxInflight());
        //设置用户名和密码
        if(mibpMqttConnectConfigure.getUsername()!=null && mibpMqttConnectConfigure.getPassword()!=null
                && !"".equals(mibpMqttConnectConfigure.getUsername()) && !"".equals(mibpMqttConnectConfigure.getPassword())){
            // Credentials are set only when both username and password are non-null and non-empty;
            // otherwise the connection is made without them.
            mqttConnectOptions.setUserName(mibpMqttConnectConfigure.getUsername());
            mqttConnectOptions.setPassword(mibpMqttConnectConfigure.getPassword().toCharArray());
        }
        return mqttConnectOptions;
    }

}
