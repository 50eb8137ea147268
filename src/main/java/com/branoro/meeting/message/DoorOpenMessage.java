package com.branoro.meeting.message;

/**
 * openDoor: doorCloseDuration is the time in seconds before the door locks again; more than 20
 * keeps it open.
 */
public class DoorOpenMessage extends WebsocketMessage {
    private Integer doorCloseDuration;

    public Integer getDoorCloseDuration() {
        return doorCloseDuration;
    }

    public void setDoorCloseDuration(Integer doorCloseDuration) {
        this.doorCloseDuration = doorCloseDuration;
    }
}
