/*
 * Groups a list of date strings with a list of CommonTrigger entries in day; TriggerDetail keeps a
 * list of these beside its common triggers.
 */
package com.branoro.meeting.devicecenter;

import java.util.List;

public class SpecialTrigger {
    private List<String> dates;
    private List<CommonTrigger> day;

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public List<CommonTrigger> getDay() {
        return day;
    }

    public void setDay(List<CommonTrigger> day) {
        this.day = day;
    }

    @Override
    public String toString() {
        return "SpecialTrigger{" +
                "dates=" + dates +
                ", day=" + day +
                '}';
    }
}
