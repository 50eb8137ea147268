package com.quadedex.iot.sdk.exceptions;

/**
 * 远程连接配置异常
 */
public class ConnectConfigureException extends RuntimeException {
}
