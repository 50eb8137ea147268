/*
 * Wraps a list of JobParamsList entries, null until set; CommonTrigger holds one.
 */
package com.branoro.meeting.devicecenter;

import java.util.List;

public class JobParam {

    private List<JobParamsList> list;

    public List<JobParamsList> getList() {
        return list;
    }

    public void setList(List<JobParamsList> list) {
        this.list = list;
    }
}
