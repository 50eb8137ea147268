/*
 * Receives tagged trace text at debug or error level, optionally with an exception.
 */
package com.quadedex.iot.mqtt.paho;

public interface MqttTraceHandler {

    void traceDebug(String tag, String message);

    void traceError(String tag, String message);

    void traceException(String tag, String message, Exception e);
}
