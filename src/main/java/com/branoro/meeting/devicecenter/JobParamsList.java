package com.branoro.meeting.devicecenter;

/**
 * One job parameter: the point name (e.g. "onOff") and its value.
 */
public class JobParamsList {
    private String point;
    private String value;

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
