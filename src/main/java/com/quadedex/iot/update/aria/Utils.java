package com.quadedex.iot.update.aria;

import android.text.TextUtils;

import com.xuexiang.xupdate.utils.FileUtils;

import java.io.File;

final class Utils {

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取文件路径
     *
     * @param dirPath 文件夹路径
     * @param fileName 文件名
     */
    public static String getFilePath(String dirPath, String fileName) {
        // An empty or null dirPath gives just the file name, with no separator in front.
        return getDirPath(dirPath) + fileName;
    }

    /**
     * 获取文件夹路径
     *
     * @param dirPath 文件夹路径
     */
    public static String getDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) return "";
        // A separator is added only when missing, so "a/b" and "a/b/" both give "a/b/".
        return dirPath.trim().endsWith(File.separator) ? dirPath.trim() : dirPath.trim() + File.separator;
    }

    /**
     * 判断文件是否存在，不存在则判断是否创建成功
     *
     * @param dirPath 文件路径
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsDir(final String dirPath) {
        // A file that already exists at this path returns false, because only a directory counts.
        return createOrExistsDir(FileUtils.getFileByPath(dirPath));
    }

    /**
     * 判断文件是否存在，不存在则判断是否创建成功
     *
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsDir(final File file) {
        // 如果存在，是目录则返回true，是文件则返回false，不存在则返回是否创建成功
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }
}
