/*
 * Turns a schedule's common triggers into ScheduleInfo items, each holding a five-field cron
 * string and an on/off flag. The public convert maps every detail through the private convert,
 * which reads the onOff point and reshapes the cron with convertCommonCorn. Below Android N the
 * stream code is skipped, so the list comes back empty.
 */
package com.branoro.meeting.devicecenter;

import android.os.Build;

import com.branoro.meeting.util.StringUtils;
import com.quadedex.iot.sdk.entity.ControlPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CronExpressionConverter {
    private static final String spaceSplit = " ";
    private static final String openStatus = "1";

    public static List<ScheduleInfo> convert(ControlPayload.ScheduleData scheduleData) {
        if (scheduleData == null) return Collections.emptyList();
        // getTrigger() must return non-null here; an empty common list returns early.
        List<ControlPayload.ScheduleDetail> scheduleDetails = scheduleData.getTrigger().getCommon();

        if (scheduleDetails.isEmpty()) return Collections.emptyList();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Details without a job parameter list map to null, so the result can hold null
            // entries.
            return scheduleDetails.stream().map(detail -> convert(detail)).collect(Collectors.toList());
        } else {
            return new ArrayList<>();

        }
    }

    private static ScheduleInfo convert(ControlPayload.ScheduleDetail detail) {
        ScheduleInfo info = new ScheduleInfo();
        //获取开关状态
        ControlPayload.JobParam jobParam = detail.getJobParam();
        if (jobParam == null || jobParam.getList() == null) return null;
        Boolean open = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Optional<ControlPayload.JobContent> openStatusParam =
                    jobParam.getList().stream().filter(v -> v.getPoint().equals("onOff")).findFirst();
            // Only the value "1" means on; any other value means off, and a missing onOff point
            // counts as on.
            open = openStatusParam.isPresent() ? openStatus.equals(openStatusParam.get().getValue()) : true;

            info.setCorn(convertCommonCorn(detail.getCron()));
            info.setOpen(open);
        }

        // Below Android N, info comes back with neither cron nor open set.
        return info;
    }

    /**
     * 取 cron 表达式的分、时、周字段，日和月固定为 *
     */
    private static String convertCommonCorn(String cron) {
        if (StringUtils.isEmpty(cron)) return "";
        // Expects at least six space-separated fields; fewer throws IndexOutOfBoundsException.
        // Example: "0 30 8 ? * MON-FRI" becomes "30 8 * * MON-FRI", dropping the seconds field.
        List<String> items = Arrays.asList(cron.split(spaceSplit));
        StringBuffer sb = new StringBuffer();
        String minutes = items.get(1);
        String hours = items.get(2);
        String dayOfMonth = "*";
        String month = "*";
        String dayOfWeeks = items.get(5);
        sb.append(minutes).append(spaceSplit).append(hours).append(spaceSplit).append(dayOfMonth).append(spaceSplit).append(month).append(spaceSplit).append(dayOfWeeks);
        return sb.toString();
    }
}
