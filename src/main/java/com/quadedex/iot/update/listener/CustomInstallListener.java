/*
 * Handles XUpdate's install step for a downloaded APK. onInstallApk first verifies the file
 * against the download entity, then installApkFile chooses between silent and normal installation.
 * silentInstall routes device models listed in UpdateConfigure to a caller-supplied
 * SpecialSilentInstaller. Verification and install failures are reported to XUpdate with code 5000
 * and return false, and one instance is shared through a holder class whose installer each
 * getInstance call replaces.
 */
package com.quadedex.iot.update.listener;

import android.content.Context;
import android.os.Build;

import com.quadedex.iot.update.configurations.UpdateConfigure;
import com.xuexiang.xupdate._XUpdate;
import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.listener.OnInstallListener;
import com.xuexiang.xupdate.utils.ApkInstallUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 安装监听类
 *
 */

public class CustomInstallListener implements OnInstallListener {

    /**
     * 特殊平板静默升级的实现接口
     */
    private SpecialSilentInstaller specialSilentInstaller;

    @Override
    public void onInstallApkSuccess() {

    }

    /**
     * 安装Apk文件
     * @param context   上下文
     * @param apkFile   apk文件
     * @param entity    下载实体
     * @return true :已处理安装逻辑    false:仍需要自行处理安装apk逻辑
     */
    @Override
    public boolean onInstallApk(Context context, File apkFile, DownloadEntity entity) {
        if(checkApkFile(entity,apkFile)){
            return installApkFile(context,apkFile);
        }
        _XUpdate.onUpdateError(5000,
                "Apk file verify failed, please check whether the MD5 value you set is correct！");
        return false;
    }

    /**
     * 校验文件MD5与服务器参数是否一致
     * @param entity apk文件下载实体
     * @param apkFile 文件
     * @return  是否一致
     */
    protected boolean checkApkFile(DownloadEntity entity,File apkFile) {
        // A null entity counts as a failed check, so installation is skipped and the error is
        // reported.
        return entity != null && entity.isApkFileValid(apkFile);
    }

    /**
     * 调用系统安装
     * @param context 上下文
     * @param apkFile 文件
     */
    protected boolean installApkFile(Context context,File apkFile) {
        try {
            if (ApkInstallUtils.isSupportSilentInstall()) {
                return silentInstall(context,apkFile);
            } else {
                return ApkInstallUtils.install(context, apkFile);
            }
        } catch (IOException e) {
            // An IOException, such as one from getCanonicalPath in silentInstall, is reported
            // rather than rethrown so onInstallApk can return false.
            _XUpdate.onUpdateError(5000, "An error occurred while install apk:" + e.getMessage());
            return false;
        }
    }

    /**
     * 静默安装，因平板需要需要额外系统签名，因此需要特殊处理
     * @param context 上下文
     * @param apkFile 文件
     * @return  true:已处理安装逻辑  false:仍需要程序进行处理
     * @throws IOException 异常
     */
    private boolean silentInstall(Context context,File apkFile) throws IOException {
        // Reads the shared configuration, so UpdateConfigure.read must have run first. A model is
        // matched only by exact, case-sensitive equality with Build.MODEL.
        List<String> specialDevice = UpdateConfigure.get().getCustomSilentDeviceType();
        if(specialDevice!=null && specialDevice.size()>0 && specialDevice.contains(Build.MODEL))
            return specialSilentInstaller.silentInstall(context,apkFile);
        else
            return ApkInstallUtils.install(context, apkFile.getCanonicalPath());
    }

    public void setSpecialSilentInstall(SpecialSilentInstaller specialSilentInstaller) {
        this.specialSilentInstaller = specialSilentInstaller;
    }

    private CustomInstallListener() {

    }

    /**
     * 获取CustomInstallListener静态单例
     * @return  CustomInstallListener
     */
    public static CustomInstallListener getInstance(SpecialSilentInstaller specialSilentInstaller) {
        // The holder class is loaded on first access, so the instance is created lazily and once.
        // The installer set here applies to every user of the instance, and the last call wins.
        CustomInstallListener customInstallListener=Holder.instance;
        customInstallListener.setSpecialSilentInstall(specialSilentInstaller);
        return customInstallListener;
    }

    /**
     * 持有者，单例实现
     */
    private static class Holder {
        public static CustomInstallListener instance = new CustomInstallListener();
    }
}
