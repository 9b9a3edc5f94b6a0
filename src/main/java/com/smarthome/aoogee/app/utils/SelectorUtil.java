/*
 * Builds a two-state StateListDrawable for an ImageView: a pressed state and a default state, both
 * loaded from drawable resources.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * 按钮图片选择器
 */
public class SelectorUtil {

    /**
     * 按下时显示resIdStudied；未按下时isStudied为true显示resIdStudied，否则显示resIdNormal
     */
    public static void addImageTintSelector(Context context, boolean isStudied, ImageView imageView,
                                            int resIdNormal, int resIdStudied) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, resIdStudied));
        // The empty state set matches every state, and StateListDrawable picks the first match, so
        // this entry must come after the pressed one.
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, isStudied ? resIdStudied : resIdNormal));
        imageView.setImageDrawable(drawable);
    }
}
