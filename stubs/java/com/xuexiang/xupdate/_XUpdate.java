// Stands in for XUpdate's com.xuexiang.xupdate._XUpdate (outside library, no registry serves it):
// its install and error hand-offs.
package com.xuexiang.xupdate;

import android.content.Context;

import java.io.File;

import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnInstallListener;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;

public final class _XUpdate {

    private static OnUpdateFailureListener sOnUpdateFailureListener;

    private static OnInstallListener sOnInstallListener;

    private _XUpdate() {
    }

    public static void setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        sOnUpdateFailureListener = listener;
    }

    public static void setOnInstallListener(OnInstallListener listener) {
        sOnInstallListener = listener;
    }

    /**
     * Hands the downloaded apk to the install listener.
     *
     * @return true when the listener handled the install
     */
    public static boolean onInstallApk(Context context, File apkFile, DownloadEntity entity) {
        return sOnInstallListener.onInstallApk(context, apkFile, entity);
    }

    /**
     * Hands the error to the failure listener; before one is set the error is dropped.
     */
    public static void onUpdateError(int code, String msg) {
        if (sOnUpdateFailureListener != null) {
            sOnUpdateFailureListener.onFailure(new UpdateError(code, msg));
        }
    }
}
