// Stand-in for the EZVIZ open SDK (not served here): external storage checks.
package com.videogo.util;

import android.os.Environment;
import android.os.StatFs;

public final class SDCardUtil {

    private SDCardUtil() {
    }

    public static boolean isSDCardUseable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** free bytes on external storage, 0 if unknown */
    public static long getSDCardRemainSize() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
