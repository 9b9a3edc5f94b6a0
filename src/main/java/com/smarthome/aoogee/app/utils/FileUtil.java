/*
 * Path checks and APK install. openAPKFile first confirms the file exists, then starts an
 * ACTION_VIEW intent with the APK MIME type from the application context, and turns any launch
 * exception into false.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Intent;
import android.net.Uri;

import com.smarthome.aoogee.app.ui.biz.MyApplication;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    public static boolean fileIsExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 打开安装apk，文件不存在或无法打开时返回false
     */
    public static boolean openAPKFile(String path) {
        if (!fileIsExist(path)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            // NEW_TASK is needed because the intent is started from the application context rather
            // than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
