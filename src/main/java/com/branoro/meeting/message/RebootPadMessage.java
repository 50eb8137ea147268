package com.branoro.meeting.message;

/**
 * padReboot: carries only the type; the device reboots.
 */
public class RebootPadMessage extends WebsocketMessage {
}
