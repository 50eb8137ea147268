/*
 * Opens the door for the requested number of seconds, or holds it open when the duration exceeds
 * 20.
 */
package com.branoro.meeting.message;

import com.alibaba.fastjson.JSON;
import com.branoro.plugin_util.MdDeviceUtil;

public class DoorOpenHandler extends AbstractMessageHandler<DoorOpenMessage>{
    @Override
    public void doHandle(String json) {
        DoorOpenMessage doorOpenMessage = JSON.parseObject(json,DoorOpenMessage.class);
        // Only values above 20 latch the door open: 30 calls openDoorAlways, 5 opens it for 5000,
        // and a missing value opens it for 3000.
        if(doorOpenMessage.getDoorCloseDuration()!=null&&doorOpenMessage.getDoorCloseDuration()>20) {
            MdDeviceUtil.getInstance().openDoorAlways();
        }else {
            // 未带时长时按 3 秒开门，与门磁开门相同
            MdDeviceUtil.getInstance().openDoor(doorOpenMessage.getDoorCloseDuration() == null ? 3000 : doorOpenMessage.getDoorCloseDuration()*1000);
        }

    }
}
