package com.branoro.meeting.message;

/**
 * meetingPadOpen: open true lights the screen, false turns it off.
 */
public class PadOpenMessage extends WebsocketMessage {
    private Boolean open;

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }
}
