/*
 * Reads mesh settings from the private preferences file; each call opens it through the Context,
 * and nothing here writes it, so the defaults apply until values are stored.
 */
package com.smarthome.aoogee.app.model.ble;

import android.content.Context;
import android.content.SharedPreferences;

import com.telink.ble.mesh.foundation.ExtendBearerMode;

/**
 * Mesh相关的本地设置
 */
public class SharedPreferenceHelper {

    private static final String SP_NAME = "mesh_setting";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有静态OOB时自动使用No OOB配网，默认开启
     */
    public static boolean isNoOOBEnable(Context context) {
        return getSp(context).getBoolean("no_oob_enable", true);
    }

    public static boolean isPrivateMode(Context context) {
        return getSp(context).getBoolean("private_mode", false);
    }

    public static ExtendBearerMode getExtendBearerMode(Context context) {
        // The stored name is resolved with valueOf, so a name that is not an ExtendBearerMode
        // constant throws IllegalArgumentException; with no stored value NONE is used.
        return ExtendBearerMode.valueOf(getSp(context).getString("extend_bearer_mode", ExtendBearerMode.NONE.name()));
    }
}
