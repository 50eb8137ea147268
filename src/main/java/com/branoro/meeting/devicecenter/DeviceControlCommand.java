/*
 * Pairs a target string with a DeviceControlData payload stored in a field named scheduleData;
 * toString prints the target quoted and the payload through its own toString.
 */
package com.branoro.meeting.devicecenter;

public class DeviceControlCommand {
  private String target;
  private DeviceControlData scheduleData;

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public DeviceControlData getScheduleData() {
    return scheduleData;
  }

  public void setScheduleData(DeviceControlData scheduleData) {
    this.scheduleData = scheduleData;
  }

  @Override
  public String toString() {
    return "DeviceControlCommand{" +
            "target='" + target + '\'' +
            ", scheduleData=" + scheduleData +
            '}';
  }
}
