/*
 * Deletes the plain files found directly inside one directory.
 */
package com.branoro.plugin_util;

import java.io.File;

public class FileUtil {

    /**
     * 删除目录下的文件，目录本身和子目录保留
     */
    public static void deleteDirectoryFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // A missing path or a non-directory makes listFiles return null, so nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
