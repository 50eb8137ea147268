package com.branoro.meeting.devicecenter;

/**
 * Schedule data of a DeviceControlCommand: the trigger with its common and special entries.
 */
public class DeviceControlData {
    private TriggerDetail trigger;

    public TriggerDetail getTrigger() {
        return trigger;
    }

    public void setTrigger(TriggerDetail trigger) {
        this.trigger = trigger;
    }
}
