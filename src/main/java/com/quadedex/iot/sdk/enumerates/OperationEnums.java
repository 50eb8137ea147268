/*
 * Lists the operation codes carried in messages between the gateway and the cloud platform, each
 * constant pairing the code string returned by getOp with a readable description returned by
 * getDescription. Many request codes have a matching constant ending in _RES for the reply.
 * BaseMessageReceiveHandler reads getOp to fill the op field of the replies it publishes.
 */
package com.quadedex.iot.sdk.enumerates;

/**
 * OP指令枚举
 */
public enum OperationEnums {
    /**
     * 接入云平台发送设备信息，主要用于云平台进行设备初始化操作
     */
    DEV_REG("DEV_REG", "接入云平台发送设备信息，主要用于云平台进行设备初始化操作"),
    /**
     * 云平台回复网关注册数据
     */
    DEV_REG_RES("DEV_REG_RES", "云平台回复网关注册数据"),


    /**
     * 设备同步云端时间
     */
    DEV_SYNC_TIME("DEV_SYNC_TIME", "设备同步云端时间"),

    /**
     * 时间同步请求响应
     */
    DEV_SYNC_TIME_RES("DEV_SYNC_TIME_RES", "时间同步请求响应"),
    /**
     * 云平台主动请求获取物模型数据
     */
    DEV_GET_MODATA("DEV_GET_MODATA", "云平台主动请求获取物模型数据"),
    /**
     * 网关返回物模型数据给云端
     */
    DEV_GET_MODATA_RES("DEV_GET_MODATA_RES", "网关返回物模型数据给云端"),
    /**
     * 网关主动上报物模型数据源
     */
    DEV_MODATA_REPORT("DEV_MODATA_REPORT", "网关主动上报物模型数据源"),


    /**
     * 云平台远程配置网关参数
     */
    DEV_CONFIG("DEV_CONFIG", "云平台远程配置网关参数"),
    /**
     * 网关响应远程配置信息
     */
    DEV_CONFIG_RES("DEV_CONFIG_RES", "网关响应远程配置信息"),


    /**
     * 网关主动上报实时运行数据
     */
    DEV_RT_REPORT("DEV_RT_REPORT", "网关主动上报实时运行数据"),

    /**
     * 网关主动上报定时运行数据
     */
    DEV_TIMER_REPORT("DEV_TIMER_REPORT", "网关主动上报定时运行数据"),

    /**
     * 云平台主动请求获取历史数据
     */
    DEV_GET_DATA("DEV_GET_DATA","云平台主动请求获取历史数据"),

    /**
     * 网关回复云平台获取数据请求
     */
    DEV_GET_DATA_RES("DEV_GET_DATA_RES","网关回复云平台获取数据请求"),
    /**
     * 云平台配置设备数据上报周期
     */
    DEV_ENABLE_REPORT("DEV_ENABLE_REPORT", "云平台配置设备数据上报周期"),
    /**
     * 设备回复云平台设置数据上报周期结果
     */
    DEV_ENABLE_REPORT_RES("DEV_ENABLE_REPORT_RES", "设备回复云平台设置数据上报周期结果"),

    /**
     * 远程设备控制命令
     */
    DEV_CONTROL("DEV_CONTROL", "远程设备控制命令"),

    /**
     * 回复远程设备控制命令结果
     */
    DEV_CONTROL_RES("DEV_CONTROL_RES", "回复远程设备控制命令结果"),


    /**
     * 云端远程OTA
     */
    DEV_OTA("DEV_OTA", "云端远程OTA"),
    /**
     * 云端查询OTA状态
     */
    DEV_GET_OTA("DEV_GET_OTA", "云端查询OTA状态"),
    /**
     * 网关回复OTA状态数据
     */
    DEV_GET_OTA_RES("DEV_GET_OTA_RES", "网关回复OTA状态数据"),

    /**
     * 网关上报事件数据
     */
    DEV_EVENT_REPORT("DEV_EVENT_REPORT", "网关上报事件数据"),


    /**
     * 设备连接心跳
     */
    DEV_BEAT("DEV_BEAT", "设备连接心跳"),


    /**
     * 应用APP更新
     */
    APP_UPDATE("APP_UPDATE", "应用APP更新"),
    /**
     * The lone semicolon ends the constant list; new constants go above it and keep the (op,
     * description) argument order used by the constructor.
     */
    ;

    /**
     * In every constant this string equals the constant's own name, so getOp and name() currently
     * return the same text.
     */
    private final String op;
    private final String description;

    OperationEnums(String op, String description) {
        this.op = op;
        this.description = description;
    }

    /**
     * The handler uses this value as the op field of reply bodies, for example DEV_CONFIG_RES for
     * a configuration reply.
     */
    public String getOp() {
        return op;
    }

    public String getDescription() {
        return description;
    }
}
