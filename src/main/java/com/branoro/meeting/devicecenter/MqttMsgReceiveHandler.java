/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.branoro.meeting.devicecenter;

public class MqttMsgReceiveHandler {
}
