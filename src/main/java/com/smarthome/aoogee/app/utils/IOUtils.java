/*
 * Reads an asset file or raw resource as text with the platform default charset. Lines are joined
 * with nothing between them.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 提供不关闭接口的IO工具类
 */

public class IOUtils {

    /**
     * 获取assets 文件内容
     * @param file 必须包含后缀名
     */
    public static String getFromAssets(Context context , String file) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(file));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // readLine strips line breaks, so "a\nb" comes back as "ab". Any exception is printed,
            // and the text read up to that point is returned, which may be "".
            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    /**
     * 获取raw 文件内容
     * @param id raw资源id
     */
    public static String getFromRaw(Context context, int id) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().openRawResource(id));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

}
