// Stands in for XUpdate's com.xuexiang.xupdate.listener.OnInstallListener (outside library, no
// registry serves it).
package com.xuexiang.xupdate.listener;

import android.content.Context;

import com.xuexiang.xupdate.entity.DownloadEntity;

import java.io.File;

public interface OnInstallListener {
    /**
     * @return true when the install was handled
     */
    boolean onInstallApk(Context context, File apkFile, DownloadEntity downloadEntity);

    void onInstallApkSuccess();
}
