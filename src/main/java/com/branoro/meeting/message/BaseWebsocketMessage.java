package com.branoro.meeting.message;

/**
 * Outer websocket frame. content holds the inner message as JSON text, which
 * WebsocketMessageHandler parses as a WebsocketMessage.
 */
public class BaseWebsocketMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
