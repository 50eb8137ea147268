/*
 * Parses a pad-open message and switches the device on or off through the device service,
 * according to its open flag.
 */
package com.branoro.meeting.message;

import com.alibaba.fastjson.JSON;
import com.elvishew.xlog.XLog;
import com.branoro.plugin_util.D3AIDLService;

public class PadOpenHandler extends AbstractMessageHandler<PadOpenMessage>{
    @Override
    public void doHandle(String json) {
        PadOpenMessage padOpen = JSON.parseObject(json,PadOpenMessage.class);

        if(padOpen.getOpen()) {
            XLog.d("PadOpenHandler doHandle open");
            D3AIDLService.openDevice();
        }else {
            XLog.d("PadOpenHandler doHandle close");
            D3AIDLService.closeDevice();
        }
    }
}
