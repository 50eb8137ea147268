// Stands in for XUpdate's com.xuexiang.xupdate.utils.ApkInstallUtils (outside library, no registry
// serves it).
package com.xuexiang.xupdate.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class ApkInstallUtils {

    private ApkInstallUtils() {
    }

    /**
     * A silent install needs more rights than an app has, so it is taken as possible only on a
     * rooted device, that is one with an su command on its PATH.
     */
    public static boolean isSupportSilentInstall() {
        for (String dir : String.valueOf(System.getenv("PATH")).split(File.pathSeparator)) {
            if (new File(dir, "su").canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system installer for the apk; the user confirms the install there.
     *
     * @return true, the install was handed to the system
     */
    public static boolean install(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // context may be the Application or a Service
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean install(Context context, String apkPath) {
        return install(context, new File(apkPath));
    }
}
