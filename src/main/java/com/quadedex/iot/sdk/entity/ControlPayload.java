/*
 * Models the nested command payload: ScheduleData holds a Trigger, whose common list holds
 * ScheduleDetail entries, and each entry pairs a cron expression with a JobParam list of point and
 * value pairs. None of these classes has setters; their fields are only read back through getters.
 */
package com.quadedex.iot.sdk.entity;

import java.util.List;

/**
 * 远程控制与调度共用的指令数据, 带 scheduleData 的是调度指令, 否则是控制指令
 */
public class ControlPayload {

    private ScheduleData scheduleData;

    /**
     * A payload with scheduleData present, even an empty one, counts as a schedule; only a missing
     * scheduleData counts as a control command.
     */
    public boolean isControlData() {
        return scheduleData == null;
    }

    public ScheduleData getScheduleData() {
        return scheduleData;
    }

    /**
     * 调度数据
     */
    public static class ScheduleData {

        private Trigger trigger;

        public Trigger getTrigger() {
            return trigger;
        }
    }

    /**
     * 调度触发器, common 为按 cron 周期执行的任务
     */
    public static class Trigger {

        private List<ScheduleDetail> common;

        public List<ScheduleDetail> getCommon() {
            return common;
        }
    }

    /**
     * 一个 cron 任务
     */
    public static class ScheduleDetail {

        private String cron;

        private JobParam jobParam;

        public String getCron() {
            return cron;
        }

        public JobParam getJobParam() {
            return jobParam;
        }
    }

    /**
     * 任务参数
     */
    public static class JobParam {

        private List<JobContent> list;

        public List<JobContent> getList() {
            return list;
        }
    }

    /**
     * 任务内容: 点位与取值
     */
    public static class JobContent {

        private String point;

        private String value;

        public String getPoint() {
            return point;
        }

        public String getValue() {
            return value;
        }
    }
}
