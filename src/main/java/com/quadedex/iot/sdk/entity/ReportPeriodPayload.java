package com.quadedex.iot.sdk.entity;

/**
 * 云端设置数据上报周期的数据, 原样交给 BaseMessageReceiveHandler.reportPeriodSet; 当前代码不读取其成员
 */
public class ReportPeriodPayload {
}
