/*
 * Plain data holder pairing a cron expression string with a JobParam; SpecialTrigger and
 * TriggerDetail keep lists of these.
 */
package com.branoro.meeting.devicecenter;

public class CommonTrigger {
    private String cron;
    private JobParam jobParam;

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public JobParam getJobParam() {
        return jobParam;
    }

    public void setJobParam(JobParam jobParam) {
        this.jobParam = jobParam;
    }


}
