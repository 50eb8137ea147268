/*
 * Handles an app-reopen message by asking the device service to restart the app; the JSON payload
 * is ignored.
 */
package com.branoro.meeting.message;

import com.branoro.plugin_util.D3AIDLService;

public class AppReopenHandler extends AbstractMessageHandler<AppReopenMessage>{

    @Override
    public void doHandle(String json) {
        D3AIDLService.restartApp();
    }
}
