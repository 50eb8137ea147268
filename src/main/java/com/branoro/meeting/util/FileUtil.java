/*
 * Writes a string to a file and reads a whole file back as a string. IO errors are logged and
 * turned into false or an empty string instead of being thrown.
 */
package com.branoro.meeting.util;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Creates missing parent directories and creates the file, then overwrites any existing
     * content; getBytes uses the platform default charset.
     */
    public static Boolean saveContentToFile(String content, String filePath) {
        try {
            // 创建文件对象
            File targetFile = new File(filePath);

            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
            }

            // 创建FileOutputStream对象，用于写入文件，结束或出错时关闭
            try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                // 将字符串转换为字节数组并写入文件
                fos.write(content.getBytes());
            }

            return true;
        } catch (IOException e) {
            XLog.e(e);
            return false;
        }
    }


    /**
     * Sizes the buffer from file.length() and decodes it with the default charset. A missing file
     * throws inside the try and returns an empty string, the same result as an empty file.
     */
    public static String readContentFromFile(String filePath) {
        try {
            // 创建文件对象
            File file = new File(filePath);

            // 获取文件内容的字节数组
            byte[] bytes = new byte[(int) file.length()];

            // 创建FileInputStream对象，读取文件内容到字节数组中，结束或出错时关闭
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.read(bytes);
            }

            // 将字节数组转换为字符串并返回
            return new String(bytes);
        } catch (IOException e) {
            XLog.e(e);
            return "";
        }
    }


}
