package com.branoro.meeting.devicecenter;

/**
 * One converted schedule: a five-field cron (minute hour * * day-of-week) and whether the job
 * switches on.
 */
public class ScheduleInfo {
    private String corn;
    private Boolean open;

    public String getCorn() {
        return corn;
    }

    public void setCorn(String corn) {
        this.corn = corn;
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }
}
