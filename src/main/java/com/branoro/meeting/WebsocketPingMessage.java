/*
 * Holds the fixed JSON text of the websocket heartbeat ping.
 */
package com.branoro.meeting;

/**
 * 心跳消息，WebsocketService 每 30 秒发送一次
 */
public class WebsocketPingMessage {

    public static final String pingMessage = "{\"type\":\"ping\"}";
}
