/*
 * Unrelated static helpers: a copy made by a serialization round trip, a dp-to-pixel conversion
 * and a soft-keyboard dismiss.
 */
package com.smarthome.aoogee.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 通过序列化深拷贝对象，对象须实现Serializable；null或拷贝失败返回null
     */
    public static <T> T deepCopy(T src) {
        if (src == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(src);
            // Closing flushes the object stream, so toByteArray sees every written byte before the
            // bytes are read back.
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            // Unchecked cast. The object read back was serialized from src, so it has src's class.
            return (T) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int dip2px(Context context, double dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, truncated to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void hideSoftInputView(Activity activity) {
        // When no view has focus there is no window token to hide the keyboard from, so nothing
        // happens.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
