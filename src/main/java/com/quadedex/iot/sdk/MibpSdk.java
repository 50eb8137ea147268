/*
 * Process-wide entry point that connects a device to an IoT platform, publishes device messages
 * and keeps a heartbeat running. init loads the stored configuration and lets non-null flexible
 * values override it. For the MQTT model it then builds the client with connection-lost and
 * message listeners. Once the connection succeeds, the gateway registers, subscribes to its
 * default topics, starts the heartbeat and, for node type 1, reports a device profile. Every
 * outgoing message wraps an op code, sequence number and trace id in an operation body sent on a
 * TopicUtils topic.
 */
package com.quadedex.iot.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.quadedex.iot.device.entity.DeviceData;
import com.quadedex.iot.device.entity.DevicePoint;
import com.quadedex.iot.device.entity.EventData;
import com.quadedex.iot.mqtt.callback.DefaultMqttCallback;
import com.quadedex.iot.sdk.client.MibpIotClient;
import com.quadedex.iot.sdk.client.MibpIotClientMqttImpl;
import com.quadedex.iot.sdk.configurations.FlexibleConnectConfigure;
import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;
import com.quadedex.iot.sdk.entity.BeatBody;
import com.quadedex.iot.sdk.entity.DeviceDataPayload;
import com.quadedex.iot.sdk.entity.OperationBody;
import com.quadedex.iot.sdk.entity.RegisterPayload;
import com.quadedex.iot.sdk.enumerates.ConnectModel;
import com.quadedex.iot.sdk.enumerates.OperationEnums;
import com.quadedex.iot.sdk.handler.BaseMessageReceiveHandler;
import com.quadedex.iot.sdk.listenter.MqttConnectionLostListener;
import com.quadedex.iot.sdk.listenter.MqttMessageReceiveListener;
import com.quadedex.iot.sdk.request.PublishMessageRequest;
import com.quadedex.iot.sdk.utils.DeviceUtils;
import com.quadedex.iot.sdk.utils.TopicUtils;
import com.quadedex.iot.tools.thread.NamedThreadFactory;
import com.quadedex.iot.tools.utils.AndroidUtils;
import com.quadedex.iot.tools.utils.DeviceSystemInfoUtil;
import com.quadedex.iot.tools.utils.MLog;
import com.quadedex.iot.tools.utils.RandomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MibpSdk {

    /**
     * 根据不同的连接模式创建不同的连接客户端
     */
    private MibpIotClient mibpIotClient;

    /**
     * iot 服务器配置属性
     */
    private MibpIotConnectConfigure mibpIotConnectConfigure;

    /**
     * 网关心跳定时器
     */
    private ScheduledExecutorService beatExecutor;


    /**
     * Private, so getInstance is the only way to obtain the SDK.
     */
    private MibpSdk() {
    }

    /**
     * Each override is copied only when non-null. For example, a flexible config with only the
     * gateway serial set keeps the stored gateway type, key, product key and moid. A null flexible
     * config leaves all read values as they are.
     */
    public boolean init(Context context, FlexibleConnectConfigure flexibleConnectConfigure, BaseMessageReceiveHandler handler) {
        MibpIotConnectConfigure.read(context);
        mibpIotConnectConfigure = MibpIotConnectConfigure.get();
        if (flexibleConnectConfigure != null) {
            if (flexibleConnectConfigure.getGatewayType() != null) {
                mibpIotConnectConfigure.setGatewayType(flexibleConnectConfigure.getGatewayType());
            }
            if (flexibleConnectConfigure.getGatewaySn() != null) {
                mibpIotConnectConfigure.setGatewaySn(flexibleConnectConfigure.getGatewaySn());
            }
            if (flexibleConnectConfigure.getGatewayKey() != null) {
                mibpIotConnectConfigure.setGatewayKey(flexibleConnectConfigure.getGatewayKey());
            }
            if (flexibleConnectConfigure.getProductKey() != null) {
                mibpIotConnectConfigure.setProductKey(flexibleConnectConfigure.getProductKey());
            }
            if (flexibleConnectConfigure.getMoid() != null) {
                mibpIotConnectConfigure.setMoid(flexibleConnectConfigure.getMoid());
            }
        }
        return init(context, handler);
    }

    /**
     * Returns the client's init result in the MQTT model. For HTTP2 and any other model code it
     * returns false without creating a client.
     */
    private boolean init(Context context, BaseMessageReceiveHandler messageReceiveHandler) {
        // 设置nid
        AndroidUtils.addGlobalInfo("nid", DeviceUtils.buildNid());

        int model = mibpIotConnectConfigure.getModel();
        if (ConnectModel.MQTT.getCode() == model) {
            // The user's handler is wrapped in the message listener so inbound messages reach it,
            // and it is handed the same client right after the client is built.
            DefaultMqttCallback mqttCallback = new DefaultMqttCallback(context, new MqttConnectionLostListener(), new MqttMessageReceiveListener(messageReceiveHandler));
            mibpIotClient = new MibpIotClientMqttImpl(mqttCallback);
            messageReceiveHandler.setMibpIotClient(mibpIotClient);
            // The returned value reflects only the init call itself. Registration, subscriptions
            // and the heartbeat wait for onSuccess, which Paho calls once the connect completes.
            return mibpIotClient.init(mibpIotConnectConfigure, context, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    // Order here: registration is published first, then the default subscriptions,
                    // then the heartbeat; the device profile follows only for node type 1.
                    register();
                    subscribeDefaultTopic();
                    startBeat();
                    if (mibpIotConnectConfigure.getNodeType() == 1) {
                        reportDefaultData(context);
                    }
                    MLog.debug(getClass(), "sdk init success");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    // A failed connect is only logged; nothing here schedules a retry.
                    MLog.warn(getClass(), "connect to server failed");
                }
            });
        } else if (ConnectModel.HTTP2.getCode() == model) {
            return false;
        }
        return false;
    }

    /**
     * 设备入网
     */
    public void register() {
        // Builds a DEV_REG operation whose payload carries the gateway key and product key, then
        // publishes it on the register topic. Its reply topic is one of the default subscriptions.
        OperationBody operationBody = new OperationBody();
        operationBody.setOp(OperationEnums.DEV_REG.getOp());
        operationBody.setSeqNo(RandomUtils.buildSeqNo());
        operationBody.setTraceId(String.valueOf(RandomUtils.buildTraceId()));
        RegisterPayload registerPayload = new RegisterPayload();
        registerPayload.setKey(mibpIotConnectConfigure.getGatewayKey());
        registerPayload.setProductKey(mibpIotConnectConfigure.getProductKey());
        operationBody.setPayloadOriginData(registerPayload);
        PublishMessageRequest request = new PublishMessageRequest();
        request.setTopic(TopicUtils.getIotRegisterTopic());
        request.setMessage(operationBody.toString());
        mibpIotClient.publish(request);
    }

    /**
     * Real-time, periodic and event reports all go through reportDeviceData and differ only in op
     * code.
     */
    public void reportDeviceRealtimeData(DeviceDataPayload<DeviceData> deviceData) {
        this.reportDeviceData(OperationEnums.DEV_RT_REPORT.getOp(), deviceData);
    }

    public void reportDevicePeriodData(DeviceDataPayload<DeviceData> deviceData) {
        this.reportDeviceData(OperationEnums.DEV_TIMER_REPORT.getOp(), deviceData);
    }

    public void reportDeviceEvent(DeviceDataPayload<EventData> eventData) {
        this.reportDeviceData(OperationEnums.DEV_EVENT_REPORT.getOp(), eventData);
    }

    /**
     * 请求同步时间
     */
    public void devSyncTime() {
        // Unlike register and the reports, this goes through publishMessage, so it does nothing
        // while no client exists.
        PublishMessageRequest request = new PublishMessageRequest();
        String topic = TopicUtils.getIotRequestTopic();
        OperationBody operationBody = new OperationBody();
        operationBody.setOp(OperationEnums.DEV_SYNC_TIME.getOp());
        operationBody.setSeqNo(RandomUtils.buildSeqNo());
        operationBody.setTraceId(String.valueOf(RandomUtils.buildTraceId()));
        request.setTopic(topic);
        request.setMessage(operationBody.toString());
        publishMessage(request);
    }

    /**
     * Drops the request without notice when no client exists, as before init or after an init for
     * a non-MQTT model.
     */
    public void publishMessage(PublishMessageRequest mqttPublishRequest) {
        if (mibpIotClient != null) {
            mibpIotClient.publish(mqttPublishRequest);
        }
    }

    /**
     * qos取值范围：0-2，如若用户的qos超出这个范围，默认使用0
     *
     * @param topic 主题
     * @param qos   指定qos
     */
    public void subscribe(String topic, Integer qos) {
        // A null qos or one outside 0-2 falls back to 0. For example, 5 and -1 become 0 and 1 stays 1.
        int realQos = 0;
        if (qos != null && qos >= 0 && qos <= 2) {
            realQos = qos;
        }
        mibpIotClient.subscribe(topic, realQos);
    }

    public void destroy() {
        // The heartbeat stops first so no further beat is scheduled against the client being
        // destroyed.
        stopBeat();
        mibpIotClient.destroy();
    }

    /**
     * SDK 在线情况
     * @return
     */
    public boolean isConnected() {
        // False while the client is still null, as before an MQTT init; otherwise reports the
        // client's own state.
        return mibpIotClient != null && mibpIotClient.isConnected();
    }

    private void subscribeDefaultTopic() {
        List<String> defaultSubscribeTopicList = getDefaultSubscribeTopicList();
        for (String topic : defaultSubscribeTopicList) {
            // Every default topic is subscribed with QoS 0.
            mibpIotClient.subscribe(topic, 0);
        }
    }

    private List<String> getDefaultSubscribeTopicList() {
        List<String> topicList = new ArrayList<>();
        boolean isSharedTopic = mibpIotConnectConfigure.isGatewayCluster();
        // Node type 1 gets plain topics whatever the cluster flag says, and so does any node when
        // clustering is off. Only a clustered gateway of another node type gets the shared prefix
        // before each of the four topics.
        if (mibpIotConnectConfigure.getNodeType() == 1 || !isSharedTopic) {
            topicList.add(TopicUtils.getIotRegisterResponseTopic());
            topicList.add(TopicUtils.getIotGetTopic());
            topicList.add(TopicUtils.getIotResponseTopic());
            topicList.add(TopicUtils.getIotSetTopic());
        } else {
            // 网关集群使用共享订阅
            topicList.add(TopicUtils.getSharedPrefix() + TopicUtils.getIotRegisterResponseTopic());
            topicList.add(TopicUtils.getSharedPrefix() + TopicUtils.getIotGetTopic());
            topicList.add(TopicUtils.getSharedPrefix() + TopicUtils.getIotResponseTopic());
            topicList.add(TopicUtils.getSharedPrefix() + TopicUtils.getIotSetTopic());
        }
        return topicList;
    }


    /**
     * Each call gets a fresh sequence number and trace id. The payload is serialized through the
     * operation body's toString before it is published to the report topic.
     */
    private void reportDeviceData(String op, DeviceDataPayload<?> deviceDataPayload) {
        OperationBody operationBody = new OperationBody();
        operationBody.setOp(op);
        operationBody.setPayloadOriginData(deviceDataPayload);
        operationBody.setSeqNo(RandomUtils.buildSeqNo());
        operationBody.setTraceId(String.valueOf(RandomUtils.buildTraceId()));
        PublishMessageRequest request = new PublishMessageRequest();
        request.setTopic(TopicUtils.getIotReportTopic());
        request.setMessage(operationBody.toString());
        mibpIotClient.publish(request);
    }

    private void startBeat() {
        // Creates a new executor on each call, after stopping the one an earlier call started.
        stopBeat();
        beatExecutor = new ScheduledThreadPoolExecutor(1,
                new NamedThreadFactory("beat-thread"));
        // The beat message is built once here, so every beat repeats the same trace id, sequence
        // number and IP address. A changed IP shows up only after startBeat runs again.
        final PublishMessageRequest mqttPublishRequest = new PublishMessageRequest();
        mqttPublishRequest.setTopic(TopicUtils.getIotBeatTopic());
        mqttPublishRequest.setQos(0);
        BeatBody beatBody = BeatBody.build();
        beatBody.addBaseInfo("ip", DeviceSystemInfoUtil.getIpAddress(true));
        beatBody.addSystemInfo("device", Build.DEVICE);
        beatBody.addSystemInfo("model", Build.MODEL);
        OperationBody operationBody = new OperationBody();
        operationBody.setTraceId(String.valueOf(RandomUtils.buildTraceId()));
        operationBody.setSeqNo(RandomUtils.buildSeqNo());
        operationBody.setPayloadOriginData(beatBody.toString());
        operationBody.setOp(OperationEnums.DEV_BEAT.getOp());
        mqttPublishRequest.setMessage(operationBody.toString());
        // The first beat goes out after 2 s, then one every 10 s. Per ScheduledExecutorService, an
        // exception escaping publish cancels all later beats.
        beatExecutor.scheduleAtFixedRate(() -> mibpIotClient.publish(mqttPublishRequest), 2, 10, TimeUnit.SECONDS);
    }

    /**
     * Builds one DeviceData with status 1, the moid as its type and the device serial. App version
     * and appId points are added only when a current Application exists, so the list holds 5 or 7
     * points. It is then sent as a real-time report.
     */
    private void reportDefaultData(Context context) {
        DeviceData deviceData = new DeviceData();
        List<DevicePoint> pointList = new ArrayList<>();
        pointList.add(DeviceUtils.buildDevicePoint("osName", "android", 1));
        pointList.add(DeviceUtils.buildDevicePoint("brand", Build.BRAND, 1));
        pointList.add(DeviceUtils.buildDevicePoint("osVersion", Build.VERSION.RELEASE, 1));
        pointList.add(DeviceUtils.buildDevicePoint("linkSdkVersion", AndroidUtils.getLinkSdkVersion(), 1));
        pointList.add(DeviceUtils.buildDevicePoint("supportUpdate", AndroidUtils.getSupportUpdate() ? 1 : 0, 1));
        Application app = AndroidUtils.getCurrentApplication();
        if (app != null) {
            pointList.add(DeviceUtils.buildDevicePoint("appVersionName", AndroidUtils.getVersionName(app), 1));
            pointList.add(DeviceUtils.buildDevicePoint("appId", context.getResources().getString(R.string.appId), 1));
        }
        DevicePoint[] devicePoints = pointList.toArray(new DevicePoint[0]);
        deviceData.setPoints(devicePoints);
        deviceData.setStatus(1);
        deviceData.setDevType(mibpIotConnectConfigure.getMoid());
        deviceData.setDevSn(DeviceUtils.getDeviceSn(context));
        DeviceDataPayload<DeviceData> deviceDataPayload = new DeviceDataPayload<>();
        DeviceData[] deviceDatas = new DeviceData[1];
        deviceDatas[0] = deviceData;
        deviceDataPayload.setData(deviceDatas);
        deviceDataPayload.setTimestamp(String.valueOf(System.currentTimeMillis()));
        this.reportDeviceRealtimeData(deviceDataPayload);
    }

    private void stopBeat() {
        // The check makes calls before any beat started, and repeated calls, no-ops. shutdownNow
        // also tries to interrupt a beat in progress.
        if (beatExecutor != null && !beatExecutor.isShutdown()) {
            this.beatExecutor.shutdownNow();
        }
    }

    public void doOffline() {

    }

    public void doOnline() {

    }

    /**
     * Holder is initialized on the first call, so the instance is created lazily and exactly once,
     * with JVM class initialization covering concurrent first calls.
     */
    public static MibpSdk getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private final static MibpSdk INSTANCE = new MibpSdk();
    }
}
