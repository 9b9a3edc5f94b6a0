/*
 * Saves a Bitmap as a full-quality JPEG at the given path, first creating any missing parent
 * directories. A directory or write failure is rethrown as an InnerException with code -1.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.graphics.Bitmap;

import com.videogo.exception.InnerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 萤石视频相关工具
 */
public class EZUtils {

    /**
     * 将截图以JPEG保存到filePath，目录不存在时创建
     */
    public static void saveCapturePictrue(String filePath, Bitmap bitmap) throws InnerException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Only a failed mkdirs aborts. A bare file name has no parent, and an existing directory
        // is reused.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new InnerException("mkdirs failed: " + parent, -1);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new InnerException(e.getMessage(), -1);
        }
    }
}
