package com.branoro.meeting.message;

/**
 * Inner websocket message. type is one of MessageType's codes.
 */
public class WebsocketMessage {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
