/*
 * Reports the external storage root path and its free bytes, each only when the storage state is
 * mounted.
 */
package com.smarthome.aoogee.app.utils.logger;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDUtils {
  public static long getAvailableSize() {

      long size = 0;
      if (isMounted()) {
          android.os.StatFs statFs = new android.os.StatFs(getSDCardPath());
          // Free bytes are available blocks times block size; for example, 1000 blocks of 4096
          // bytes give 4096000. It returns 0 when storage is not mounted.
          size = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
      }
      return size;
  }

  private static boolean isMounted() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  public static String getSDCardPath() {
      String sdDir = null;
      if (isMounted()) {
          // 获取根目录
          File sdCardDir = Environment.getExternalStorageDirectory();
          sdDir = sdCardDir.getPath();
      }
      // This is null when storage is not mounted.
      return sdDir;
  }
}
