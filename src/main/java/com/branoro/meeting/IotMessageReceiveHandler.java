/*
 * Answers the IoT SDK's callbacks once the SDK is initialised in HandlerAfterNetworkInit. Every
 * control, schedule, config and report-period request is acknowledged with a count of 1 and an
 * empty error string, without acting on the payload. Local-data and OTA queries return empty
 * arrays, and the remaining callbacks do nothing.
 */
package com.branoro.meeting;

import com.quadedex.iot.device.entity.DevicePoint;
import com.quadedex.iot.device.entity.OtaData;
import com.quadedex.iot.sdk.entity.CommonResultPayload;
import com.quadedex.iot.sdk.entity.ConfigPayload;
import com.quadedex.iot.sdk.entity.ControlPayload;
import com.quadedex.iot.sdk.entity.OperationBody;
import com.quadedex.iot.sdk.entity.OtaProgressPayload;
import com.quadedex.iot.sdk.entity.ReportPeriodPayload;
import com.quadedex.iot.sdk.entity.SetResult;
import com.quadedex.iot.sdk.handler.BaseMessageReceiveHandler;

public class IotMessageReceiveHandler extends BaseMessageReceiveHandler {
    public IotMessageReceiveHandler(){
    }

    @Override
    public SetResult doControl(ControlPayload controlPayload) {

        // A count of 1 with an empty error string is the reply returned to every set-style request
        // in this class.
        SetResult setResult = new SetResult();
        setResult.setCount(1);
        setResult.setErr("");

        return setResult;
    }

    @Override
    public SetResult doSchedule(ControlPayload controlPayload) {
        SetResult setResult = new SetResult();
        setResult.setCount(1);
        setResult.setErr("");

        return setResult;
    }

    @Override
    public SetResult doConfig(ConfigPayload configPayload) {
        SetResult setResult = new SetResult();
        setResult.setCount(1);
        setResult.setErr("");
        return setResult;
    }

    @Override
    public SetResult reportPeriodSet(ReportPeriodPayload reportPeriodPayload) {
        SetResult setResult = new SetResult();
        setResult.setCount(1);
        setResult.setErr("");
        return setResult;
    }

    @Override
    public void receiveQueryRequest(String responseTopic, String message) {

    }

    @Override
    public DevicePoint[] collectionLocalData(String devSn, Long startTime, Long endTime) {
        return new DevicePoint[0];
    }

    @Override
    public void handleCustomizedMessage(String topic, OperationBody operationBody) {

    }

    @Override
    public void receiveSetCommand(String responseTopic, String message) {

    }

    @Override
    public void responseOfSyncTime(CommonResultPayload commonResultPayload) {

    }

    @Override
    public OtaData[] responseOtaDta(OtaProgressPayload otaProgressPayload) {
        return new OtaData[0];
    }
}
