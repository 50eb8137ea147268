/*
 * Holds schedule triggers in two lists: common, of cron-based CommonTrigger entries, and special,
 * of date-grouped SpecialTrigger entries; both stay null until set.
 */
package com.branoro.meeting.devicecenter;

import java.util.List;

public class TriggerDetail {
    private List<CommonTrigger> common;
    private List<SpecialTrigger> special;

    public List<CommonTrigger> getCommon() {
        return common;
    }

    public void setCommon(List<CommonTrigger> common) {
        this.common = common;
    }

    public List<SpecialTrigger> getSpecial() {
        return special;
    }

    public void setSpecial(List<SpecialTrigger> special) {
        this.special = special;
    }



}
