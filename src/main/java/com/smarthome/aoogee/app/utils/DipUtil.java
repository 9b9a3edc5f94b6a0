/*
 * Converts dp to pixels using the display density, rounded to nearest: 1.5 dp at density 3 gives 5
 * px.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;

/**
 * dp与px换算
 */
public class DipUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
