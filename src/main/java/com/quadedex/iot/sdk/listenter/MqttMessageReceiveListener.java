/*
 * Turns each incoming MQTT message into handler calls on the BaseMessageReceiveHandler given at
 * construction. receive parses the text as an OperationBody, picks a branch by topic (register
 * response, cloud get, request response, cloud set, or any other topic), then by op code, and
 * converts the payload to the type that operation expects. For the OTA op it also calls
 * bindUpdateService, which looks up an update service and its connection by class name. If both
 * are found, it binds once and keeps the Intent in updateAppIntent, the only state shared across
 * messages.
 */
package com.quadedex.iot.sdk.listenter;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quadedex.iot.mqtt.listener.MessageReceiveListener;
import com.quadedex.iot.sdk.entity.CommonResultPayload;
import com.quadedex.iot.sdk.entity.ConfigPayload;
import com.quadedex.iot.sdk.entity.ControlPayload;
import com.quadedex.iot.sdk.entity.DeviceDataPayload;
import com.quadedex.iot.sdk.entity.OperationBody;
import com.quadedex.iot.sdk.entity.OtaProgressPayload;
import com.quadedex.iot.sdk.entity.ReportPeriodPayload;
import com.quadedex.iot.sdk.enumerates.OperationEnums;
import com.quadedex.iot.sdk.handler.BaseMessageReceiveHandler;
import com.quadedex.iot.sdk.utils.TopicUtils;
import com.quadedex.iot.tools.utils.AndroidUtils;
import com.quadedex.iot.tools.utils.MLog;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * mqtt message listener
 */
public class MqttMessageReceiveListener implements MessageReceiveListener {

    /**
     * Resolved at runtime through AndroidUtils.getService. When this class cannot be found, OTA
     * commands still reach the handler, but no update service is started.
     */
    private final String updateServiceClassName = "com.quadedex.iot.update.services.UpdateService";
    private final String updateServiceConnectionClassName = "com.quadedex.iot.update.services.UpdateServiceConnection";
    /**
     * Final and set once in the constructor; every branch of receive ends in one of its methods.
     */
    private final BaseMessageReceiveHandler baseMessageReceiveHandler;

    /**
     * Stays null until a bind succeeds, so a failed lookup is retried on each OTA command. It is
     * volatile so that receive, which reads it outside the lock, sees the Intent written inside
     * the synchronized bindUpdateService.
     */
    private volatile Intent updateAppIntent;

    public MqttMessageReceiveListener(BaseMessageReceiveHandler baseMessageReceiveHandler) {
        this.baseMessageReceiveHandler = baseMessageReceiveHandler;
    }

    @Override
    public void receive(String topic, MqttMessage message) {
        // The payload bytes are decoded with the platform default charset.
        String messageContent = new String(message.getPayload());
        MLog.info(this.getClass(), "receive message, topic:{}, content:{}",
                topic, messageContent);
        Gson gson = new Gson();
        // Every message on every topic is parsed as an OperationBody before dispatch. Content that
        // is not a JSON object, or is empty, is dropped (the line above logged it): a throw here
        // would end the connection.
        OperationBody operationBody;
        try {
            operationBody = gson.fromJson(messageContent, OperationBody.class);
        } catch (JsonParseException e) {
            operationBody = null;
        }
        if (operationBody == null) {
            return;
        }
        // Each topic string is rebuilt from the current configuration and compared ignoring case.
        // The topic is matched first and the op second, so a known op arriving on an unexpected
        // topic is not treated as that op.
        if (topic.equalsIgnoreCase(TopicUtils.getIotRegisterResponseTopic())) {
            // register
            if (OperationEnums.DEV_REG_RES.getOp().equalsIgnoreCase(operationBody.getOp())) {
                CommonResultPayload payload = operationBody.getPayloadOriginData(CommonResultPayload.class);
                baseMessageReceiveHandler.handleRegister(payload);
            } else {
                MLog.warn(this.getClass(), "unknown operation:{} in topic:{}",
                        operationBody.getOp(), topic);
            }
        } else if (topic.equalsIgnoreCase(TopicUtils.getIotGetTopic())) {
            // cloud get
            if (OperationEnums.DEV_GET_MODATA.getOp().equalsIgnoreCase(operationBody.getOp())) {
                // mo data
                // payload is only logged
                String modataStr = operationBody.getPayloadOriginData(String.class);
                MLog.info(this.getClass(), "cloud require the modata,content:{}", modataStr);
                // The handler gets no payload; the cloud's request content only reaches the log
                // line above.
                baseMessageReceiveHandler.receiveQueryMoData();
            } else if (OperationEnums.DEV_GET_DATA.getOp().equalsIgnoreCase(operationBody.getOp())) {
                // device data
                MLog.info(this.getClass(), "receive query history data");
                DeviceDataPayload payload = operationBody.getPayloadOriginData(DeviceDataPayload.class);
                // seqNo is passed along with the payload so the handler can tie its reply to this
                // request.
                baseMessageReceiveHandler.receiveQueryHistoryData(payload, operationBody.getSeqNo());
            } else if (OperationEnums.DEV_GET_OTA.getOp().equalsIgnoreCase(operationBody.getOp())) {
                // ota query
                MLog.info(this.getClass(), "receive query OTA info");
                OtaProgressPayload payload = operationBody.getPayloadOriginData(OtaProgressPayload.class);
                baseMessageReceiveHandler.receiveQueryOtaProgress(payload, operationBody.getSeqNo());
            } else {
                // customized get operation
                MLog.info(this.getClass(), "receive customized cloud get request,content:{}",
                        operationBody.toString());
                // cloud get and sdk user's response
                String targetTopic = TopicUtils.getIotGetResponseTopic(String.valueOf(operationBody.getSeqNo()));
                // The reply topic carries the sequence number as its last level. For example,
                // seqNo 42 gives hbt/iot/mbms/get/response/<gatewayType>/<gatewaySn>/42. The
                // handler receives the payload as a raw String.
                baseMessageReceiveHandler.receiveQueryRequest(targetTopic, operationBody.getPayloadOriginData(String.class));

            }
        } else if (topic.equalsIgnoreCase(TopicUtils.getIotResponseTopic())) {
            // sync time
            if (OperationEnums.DEV_SYNC_TIME_RES.getOp().equalsIgnoreCase(operationBody.getOp())) {
                CommonResultPayload payload = operationBody.getPayloadOriginData(CommonResultPayload.class);
                MLog.info(this.getClass(), "received cloud time info:{}", payload.getData());
                // Only DEV_SYNC_TIME_RES is dispatched on this topic; other ops are just logged.
                baseMessageReceiveHandler.responseOfSyncTime(payload);
            } else {
                // other response
                MLog.warn(this.getClass(), "unknown operation:{} in topic:{}",
                        operationBody.getOp(), topic);
            }
        } else if (topic.equalsIgnoreCase(TopicUtils.getIotSetTopic())) {
            // cloud set
            if (OperationEnums.DEV_CONTROL.getOp().equalsIgnoreCase(operationBody.getOp())) {
                // control or schedule
                ControlPayload payload = operationBody.getPayloadOriginData(ControlPayload.class);
                // One ControlPayload type carries both control and schedule commands;
                // isControlData decides which handler method receives it.
                if (payload.isControlData()) {
                    // control
                    MLog.info(this.getClass(), "received cloud control info:{}", new Gson().toJson(payload));
                    baseMessageReceiveHandler.receiveControlCommand(payload, operationBody.getSeqNo());
                } else {
                    // schedule
                    MLog.info(this.getClass(), "received cloud schedule info:{}", new Gson().toJson(payload));
                    baseMessageReceiveHandler.receiveScheduleCommand(payload, operationBody.getSeqNo());
                }
            } else if (OperationEnums.DEV_CONFIG.getOp().equalsIgnoreCase(operationBody.getOp())) {
                // config
                ConfigPayload payload = operationBody.getPayloadOriginData(ConfigPayload.class);
                // Only the config's data part is logged, but the whole payload goes to the
                // handler.
                MLog.info(this.getClass(), "receive cloud config command:{}", new Gson().toJson(payload.getData()));
                baseMessageReceiveHandler.receiveConfigCommand(payload, operationBody.getSeqNo());
            } else if (OperationEnums.DEV_ENABLE_REPORT.getOp().equalsIgnoreCase(operationBody.getOp())) {
                // report period set
                ReportPeriodPayload payload = operationBody.getPayloadOriginData(ReportPeriodPayload.class);
                MLog.info(this.getClass(), "receive cloud report period set " +
                        "command:{}", new Gson().toJson(payload));
                baseMessageReceiveHandler.receiveReportPeriodSetCommand(payload, operationBody.getSeqNo());
            } else if (OperationEnums.DEV_OTA.getOp().equalsIgnoreCase(operationBody.getOp())) {
                // ota
                MLog.info(this.getClass(), "receive remote ota command:{}", operationBody.toString());
                // start software update
                Application application = AndroidUtils.getCurrentApplication();
                // Without a current Application no service is bound or started, yet the handler is
                // still notified below.
                if (application != null) {
                    // Must run before the null check because this call is what creates
                    // updateAppIntent on the first OTA command.
                    bindUpdateService(application);
                    if (updateAppIntent != null) {
                        // The same Intent object is reused for every OTA command, so this extra is
                        // overwritten each time with the latest raw payload.
                        updateAppIntent.putExtra("updateInfo",
                                operationBody.getPayloadOriginData(String.class));
                        // Runs after bindService, so the service has already been created by the
                        // bind; this delivers the new update info to it.
                        application.startService(updateAppIntent);
                    }
                }
                // Called whether or not the update service was found or started. The handler
                // receives only the op and seqNo, not the payload.
                baseMessageReceiveHandler.receiveAppUpdateCommand(operationBody.getOp(), operationBody.getSeqNo());
            } else {
                // customized
                MLog.info(this.getClass(), "receive customized set command,content:{}",
                        operationBody.toString());
                // cloud set and sdk user's response
                String targetTopic = TopicUtils.getIotSetResponseTopic(String.valueOf(operationBody.getSeqNo()));
                // Mirrors the custom get branch: the reply topic ends with the seqNo, and the
                // payload is handed over as a String.
                baseMessageReceiveHandler.receiveSetCommand(targetTopic, operationBody.getPayloadOriginData(String.class));
            }
        } else {
            // Any topic other than the four matched above lands here. The handler gets the whole
            // parsed OperationBody, not just its payload.
            MLog.info(this.getClass(), "receive customized topic message," +
                    "topic:{},message:{}", topic, operationBody.toString());
            // other topic message that need handle by sdk user
            baseMessageReceiveHandler.handleCustomizedMessage(topic, operationBody);
        }
    }

    /**
     * bind service
     */
    private synchronized void bindUpdateService(Application application) {
        // Checked under the method lock, so two OTA commands arriving together cannot create two
        // Intents or bind twice.
        if (updateAppIntent == null) {
            MLog.info(this.getClass(), "start bind updateService");
            // Both lookups return null when the update classes are not present at runtime.
            Class<?> updateServiceClass = AndroidUtils.getService(updateServiceClassName);
            final ServiceConnection updateServiceConnection =
                    AndroidUtils.getServiceConnection(updateServiceConnectionClassName);
            // bind service if update lib exists
            if (updateServiceConnection != null && updateServiceClass != null) {
                updateAppIntent = new Intent(application, updateServiceClass);
                // BIND_AUTO_CREATE creates the service if it is not running, and the binding keeps
                // it alive while bound.
                application.bindService(updateAppIntent, updateServiceConnection, Service.BIND_AUTO_CREATE);
            } else {
                MLog.warn(this.getClass(), "updateServiceClass or updateServiceConnection is null, please confirm is " +
                        "dependency on [mibp-update-android] model?");
            }
        }
    }
}
