// Stands in for XUpdate's com.xuexiang.xupdate.utils.FileUtils (outside library, no registry serves
// it).
package com.xuexiang.xupdate.utils;

import android.text.TextUtils;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return the File for the path, or null for an empty path
     */
    public static File getFileByPath(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }
}
