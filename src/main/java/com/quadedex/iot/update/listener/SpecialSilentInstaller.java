/*
 * Installs an APK on listed special models; its result becomes onInstallApk's return.
 */
package com.quadedex.iot.update.listener;

import android.content.Context;

import java.io.File;

/**
 * 特殊平板的静默升级回调接口
 *
 */
public interface SpecialSilentInstaller {
    boolean silentInstall(Context context, File apkFile);
}
