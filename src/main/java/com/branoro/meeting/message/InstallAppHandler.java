/*
 * Parses an install message and passes its APK URL to AiraDownLoadService, which downloads the
 * file, reports progress and installs the result.
 */
package com.branoro.meeting.message;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elvishew.xlog.XLog;

public class InstallAppHandler extends AbstractMessageHandler<InstallAppMessage>{

    private static Context context;

    public static void setContext(Context context) {
        InstallAppHandler.context = context;
    }

    @Override
    public void doHandle(String json) {
        InstallAppMessage installAppMessage = JSON.parseObject(json, InstallAppMessage.class);
        XLog.d("DownLoadAppHandler start download:%s", json);
        AiraDownLoadService.downLoad(installAppMessage.getDownloadUrl());
    }
}
