package com.quadedex.iot.sdk.entity;

/**
 * 云端查询 OTA 状态的数据, 原样交给 BaseMessageReceiveHandler.responseOtaDta; 当前代码不读取其成员
 */
public class OtaProgressPayload {
}
