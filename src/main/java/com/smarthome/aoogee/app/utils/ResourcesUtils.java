/*
 * Resolves a colour resource from its name string in the app's own package through
 * Resources.getIdentifier.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;

/**
 * 资源工具
 */
public class ResourcesUtils {

    /**
     * 按名称取颜色资源id，没有时返回0
     */
    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
