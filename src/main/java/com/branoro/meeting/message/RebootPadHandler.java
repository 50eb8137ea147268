/*
 * Handles a reboot message by asking the device service to reboot; the payload is ignored.
 */
package com.branoro.meeting.message;

import com.branoro.plugin_util.D3AIDLService;

public class RebootPadHandler extends AbstractMessageHandler<RebootPadMessage>{

    @Override
    public void doHandle(String json) {
        D3AIDLService.reboot();
    }
}
