/*
 * Abstract base that turns requests from the cloud platform into reply messages. Each receive
 * method derives a reply topic from the request's sequence number, calls a subclass hook such as
 * doControl or doConfig to do the work, and passes the hook's return value to sendCommandResponse.
 * sendCommandResponse wraps that value with the op, a trace id, the sequence number, a timestamp
 * and error fields, then publishes it through the client. An exception in a hook is caught and
 * answered with result and errCode -1. Replies are published only after setMibpIotClient has
 * supplied a client; while none is set, they are dropped without any error.
 */
package com.quadedex.iot.sdk.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadedex.iot.device.entity.DevicePoint;
import com.quadedex.iot.device.entity.HistoryData;
import com.quadedex.iot.device.entity.OtaData;
import com.quadedex.iot.sdk.client.MibpIotClient;
import com.quadedex.iot.sdk.entity.CommonResultPayload;
import com.quadedex.iot.sdk.entity.ConfigPayload;
import com.quadedex.iot.sdk.entity.ControlPayload;
import com.quadedex.iot.sdk.entity.DeviceDataPayload;
import com.quadedex.iot.sdk.entity.OperationBody;
import com.quadedex.iot.sdk.entity.OtaProgressPayload;
import com.quadedex.iot.sdk.entity.ReportPeriodPayload;
import com.quadedex.iot.sdk.entity.SetResult;
import com.quadedex.iot.sdk.enumerates.OperationEnums;
import com.quadedex.iot.sdk.request.PublishMessageRequest;
import com.quadedex.iot.sdk.utils.TopicUtils;
import com.quadedex.iot.tools.utils.MLog;
import com.quadedex.iot.tools.utils.RandomUtils;

/**
 * 消息接收处理类
 */
public  abstract class BaseMessageReceiveHandler {

    /**
     * Stays null until setMibpIotClient is called, and sendCommandResponse publishes nothing while
     * it is null.
     */
    private MibpIotClient mibpIotClient;


    /**
     * Subclasses must implement this method; the base class supplies no default handling for time
     * sync replies.
     */
    public abstract void responseOfSyncTime(CommonResultPayload payload);

    /**
     * 注册回复
     *
     * @param payload
     */
    public void handleRegister(CommonResultPayload payload) {
        // An errCode of 0 counts as a successful registration, and any other value is logged with
        // its code and message. Nothing is published back in either case.
        if (payload.getErrCode() == 0) {
            MLog.info(this.getClass(), "device register success");
        } else {
            MLog.warn(this.getClass(), "device register failed, errCode:{},errMsg:{}", payload.getErrCode(), payload.getErrMsg());
        }
    }

    /**
     * 处理自定义消息
     *
     * @param topic
     * @param operationBody
     */
    public abstract void handleCustomizedMessage(String topic, OperationBody operationBody);


    /**
     * 处理查询请求
     *
     * @param responseTopic
     * @param message
     */
    public abstract void receiveQueryRequest(String responseTopic, String message);

    /**
     * 处理设置请求
     *
     * @param responseTopic
     * @param message
     */
    public abstract void receiveSetCommand(String responseTopic, String message);


    /**
     * 收集设备历史数据
     *
     * @param devSn     设备序列号
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @return
     */
    public abstract DevicePoint[] collectionLocalData(String devSn, Long startTime, Long endTime);

    /**
     * 设备历史数据查询请求处理
     *
     * @param deviceData
     * @param seqNo
     */
    public void receiveQueryHistoryData(DeviceDataPayload<?> deviceData, int seqNo) {
        // Query replies go to the "get" response topic keyed by the sequence number, whereas the
        // set commands below use the "set" response topic.
        String responseTopic = TopicUtils.getIotGetResponseTopic(String.valueOf(seqNo));
        String op = OperationEnums.DEV_GET_DATA_RES.getOp();
        try {
            // Each element is converted to a string and parsed as a JSON object that must hold a
            // devSn field. If any element fails to parse or lacks devSn, the whole request falls
            // into the catch block, and no partial result is sent.
            Object[] deviceDataParams = deviceData.getData();
            HistoryData[] historyData = new HistoryData[deviceDataParams.length];
            for (int i = 0; i < deviceDataParams.length; i++) {
                JsonObject jsonObject = JsonParser.parseString(deviceDataParams[i].toString()).getAsJsonObject();
                String devSn = jsonObject.get("devSn").getAsString();
                // The start and end times are passed as null, so the subclass decides what range
                // to collect when no bounds are given.
                DevicePoint[] devicePoints = collectionLocalData(devSn, null, null);
                historyData[i] = new HistoryData();
                historyData[i].setDevSn(devSn);
                historyData[i].setPoints(devicePoints);
            }
            // The reply keeps the request's order, so a request with two devSn entries is answered
            // with two HistoryData items in the same positions.
            sendCommandResponse(responseTopic, op, seqNo, historyData, 0, 0, "");
        } catch (Exception e) {
            MLog.error(this.getClass(), "queryHistoryData failed, error:{}", e.getMessage());
            // On failure the data is null, result and errCode are both -1, and errMsg carries a
            // prefix followed by the exception message.
            sendCommandResponse(responseTopic, op, seqNo, null, -1, -1, "解析异常:" + e.getMessage());
        }
    }




    /**
     * 处理MO数据查询
     */
    public void receiveQueryMoData() {
    }

    /**
     * 解析OTA状态
     *
     * @param otaProgressPayload
     * @return
     */
    public abstract OtaData[] responseOtaDta(OtaProgressPayload otaProgressPayload);

    /**
     * OTA状态查询请求处理
     *
     * @param otaProgressPayload
     * @param seqNo
     */
    public void receiveQueryOtaProgress(OtaProgressPayload otaProgressPayload, int seqNo) {
        String responseTopic = TopicUtils.getIotGetResponseTopic(String.valueOf(seqNo));
        String op = OperationEnums.DEV_GET_OTA_RES.getOp();
        try {
            // Whatever responseOtaDta returns is sent as the data unchanged. An exception it
            // throws turns into the -1 reply.
            sendCommandResponse(responseTopic, op, seqNo, responseOtaDta(otaProgressPayload), 0, 0, "");
        } catch (Exception e) {
            MLog.error(this.getClass(), "queryOtaProgress failed, error:{}", e.getMessage());
            sendCommandResponse(responseTopic, op, seqNo, null, -1, -1, "解析异常:" + e.getMessage());
        }
    }

    /**
     * 执行控制指令
     *
     * @param controlPayload
     * @return
     */
    public abstract SetResult doControl(ControlPayload controlPayload);

    /**
     * 设置控制命令
     *
     * @param controlPayload
     * @param seqNo
     */
    public void receiveControlCommand(ControlPayload controlPayload, int seqNo) {
        String responseTopic = TopicUtils.getIotSetResponseTopic(String.valueOf(seqNo));
        String op = OperationEnums.DEV_CONTROL_RES.getOp();
        try {
            // The reply counts as successful whenever doControl returns without throwing, because
            // result 0 is sent whatever the SetResult holds. Only an exception produces result -1.
            sendCommandResponse(responseTopic, op, seqNo, doControl(controlPayload), 0, 0, "");
        } catch (Exception e) {
            MLog.error(this.getClass(), "do control failed, error:{}", e.getMessage());
            sendCommandResponse(responseTopic, op, seqNo, null, -1, -1, "命令执行异常:" + e.getMessage());
        }
    }

    /**
     * 执行调度指令
     *
     * @param controlPayload
     * @return
     */
    public abstract SetResult doSchedule(ControlPayload controlPayload);

    /**
     * 设置调度命令
     *
     * @param controlPayload
     * @param seqNo
     */
    public void receiveScheduleCommand(ControlPayload controlPayload, int seqNo) {
        String responseTopic = TopicUtils.getIotSetResponseTopic(String.valueOf(seqNo));
        // Schedule replies carry the DEV_CONTROL_RES op, the same op as control replies, so the
        // receiver tells them apart only by seqNo.
        String op = OperationEnums.DEV_CONTROL_RES.getOp();
        try {
            sendCommandResponse(responseTopic, op, seqNo, doSchedule(controlPayload), 0, 0, "");
        } catch (Exception e) {
            MLog.error(this.getClass(), "do schedule failed, error:{}", e.getMessage());
            sendCommandResponse(responseTopic, op, seqNo, null, -1, -1, "命令执行异常:" + e.getMessage());
        }
    }

    /**
     * 执行配置指令
     *
     * @param configPayload 执行配置指令
     * @return
     */
    public abstract SetResult doConfig(ConfigPayload configPayload);

    /**
     * 设置配置命令
     *
     * @param configPayload
     * @param seqNo
     */
    public void receiveConfigCommand(ConfigPayload configPayload, int seqNo) {
        String responseTopic = TopicUtils.getIotSetResponseTopic(String.valueOf(seqNo));
        String op = OperationEnums.DEV_CONFIG_RES.getOp();
        try {
            // The hook runs before the reply is built, so a configuration error thrown here is
            // reported through the catch block rather than published as success.
            SetResult setResult = doConfig(configPayload);
            sendCommandResponse(responseTopic, op, seqNo, setResult, 0, 0, "");
        } catch (Exception e) {
            MLog.error(this.getClass(), "do config failed, error:{}", e.getMessage());
            sendCommandResponse(responseTopic, op, seqNo, null, -1, -1, "配置失败:" + e.getMessage());
        }
    }

    /**
     * 设置数据上报的周期
     *
     * @param reportPeriodPayload
     * @return
     */
    public abstract SetResult reportPeriodSet(ReportPeriodPayload reportPeriodPayload);

    /**
     * 设置数据上报的周期
     *
     * @param reportPeriodPayload
     * @param seqNo
     */
    public void receiveReportPeriodSetCommand(ReportPeriodPayload reportPeriodPayload, int seqNo) {
        String responseTopic = TopicUtils.getIotSetResponseTopic(String.valueOf(seqNo));
        String op = OperationEnums.DEV_ENABLE_REPORT_RES.getOp();
        try {
            // As with the other set commands, the reply goes to the "set" response topic and
            // reports success whenever reportPeriodSet returns normally.
            SetResult setResult = reportPeriodSet(reportPeriodPayload);
            sendCommandResponse(responseTopic, op, seqNo, setResult, 0, 0, "");
        } catch (Exception e) {
            MLog.error(this.getClass(), "reportPeriodSet failed, error:{}", e.getMessage());
            sendCommandResponse(responseTopic, op, seqNo, null, -1, -1, "配置定时周期失败:" + e.getMessage());
        }
    }

    /**
     * App更新指令
     *
     * @param op    指令
     * @param seqNo 命令序列号
     */
    public void receiveAppUpdateCommand(String op, int seqNo) {
        // No subclass hook is called here. The reply always reports success with a count of 1 and
        // echoes the caller's op instead of a fixed enum value.
        String responseTopic = TopicUtils.getIotSetResponseTopic(String.valueOf(seqNo));
        SetResult setResult = new SetResult();
        setResult.setCount(1);
        sendCommandResponse(responseTopic, op, seqNo, setResult, 0, 0, "");
    }

    /**
     * 指令响应
     *
     * @param topic
     * @param op
     * @param seqNo
     * @param responseData
     * @param result
     * @param errCode
     * @param errMsg
     */
    protected void sendCommandResponse(String topic, String op, int seqNo, Object responseData, int result, int errCode, String errMsg) {
        if (this.mibpIotClient != null) {
            PublishMessageRequest publishMessageRequest = new PublishMessageRequest();
            publishMessageRequest.setTopic(topic);
            OperationBody operationBody = new OperationBody();
            operationBody.setOp(op);
            // Each reply gets a new trace id, while the request's seqNo is copied so the cloud can
            // match the reply to its request.
            operationBody.setTraceId(String.valueOf(RandomUtils.buildTraceId()));
            operationBody.setSeqNo(seqNo);
            CommonResultPayload commonResultPayload = new CommonResultPayload();
            commonResultPayload.setTimestamp(System.currentTimeMillis());
            commonResultPayload.setErrCode(errCode);
            commonResultPayload.setResult(result);
            commonResultPayload.setErrMsg(errMsg);
            commonResultPayload.setData(responseData);
            // The result payload is nested in the operation body, and the body's toString output
            // becomes the published message text.
            operationBody.setPayloadOriginData(commonResultPayload);
            publishMessageRequest.setMessage(operationBody.toString());
            mibpIotClient.publish(publishMessageRequest);
        }
    }

    /**
     * This must be called before any request is handled, or every reply built by
     * sendCommandResponse is discarded.
     */
    public void setMibpIotClient(MibpIotClient mibpIotClient) {
        this.mibpIotClient = mibpIotClient;
    }
}
