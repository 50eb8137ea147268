/*
 * Reads a named text asset, such as a JSON file, into one string.
 */
package com.branoro.meeting.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetJsonDataUtil {
    /**
     * Lines are joined without their line breaks, which JSON tolerates. Any IOException, such as a
     * missing asset, returns null rather than an empty string.
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        //获得assets资源管理器
        AssetManager assetManager = context.getAssets();
        //使用IO流读取json文件内容
        try {
            // The asset root is listed only for the debug print.
            String[] list = assetManager.list("");
            System.out.println("getJson:" + list.toString());
            InputStream inputStream = assetManager.open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }
}
