package com.quadedex.iot.mqtt.paho;

/**
 Status of an operation
 */
enum Status {
    /**
     * Outcome of a store or client operation.
     */
    OK, ERROR, NO_RESULT;
}
