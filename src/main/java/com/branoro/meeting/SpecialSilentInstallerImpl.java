/*
 * Chooses a silent-install path by device model. For "google" it only logs and returns true. For
 * "D3" it passes the APK path to the device install service, restarts the app and returns true.
 * For any other model it logs the unmatched model and returns false.
 */
package com.branoro.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.branoro.meeting.util.QbicInstall;
import com.branoro.plugin_util.D3AIDLService;
import com.quadedex.iot.tools.utils.MLog;
import com.quadedex.iot.update.listener.SpecialSilentInstaller;

import java.io.File;

/**
 * 定制静默升级实现
 */
public class SpecialSilentInstallerImpl implements SpecialSilentInstaller {

    @Override
    public boolean silentInstall(Context context, File apk) {
        switch (Build.MODEL) {
            case "google":
                Log.i("googole", "下载完成");
                return true;
            case "D3":
                XLog.d("apk升级：%s",apk.getAbsoluteFile());
                Intent intent = new Intent();
                intent.setAction("com.mordian.SysService");
                intent.setPackage("com.syletro.mdservice");

                // Hands over the file path string rather than the File, and the restart on the
                // next line runs only after this call returns.
                D3AIDLService.silenceInstall(apk.getPath());
                QbicInstall.restartApp(context);
                XLog.d("apk升级完成");
                return true;
            default:
                MLog.info(getClass(), "未匹配到设备型号为[{}]的自定义静默安装方法，请确认已为所有配置的型号均实现了相应的静默升级方法。", Build.MODEL);
                return false;
        }
    }
}
