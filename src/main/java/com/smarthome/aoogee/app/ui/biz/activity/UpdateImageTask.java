/*
 * Runnable that, when run, passes its stored BleFirmwareUpdateActivity and ImageView to a static
 * method of that activity class.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.widget.ImageView;

class UpdateImageTask implements Runnable {
    final BleFirmwareUpdateActivity activity;  // 固件升级Activity
    final ImageView iv;  // 要更新的图片

    /**
     * 构造方法
     * @param imageView  要更新的图片
     */
    UpdateImageTask(BleFirmwareUpdateActivity bleFirmwareUpdateActivity, ImageView imageView) {
        activity = bleFirmwareUpdateActivity;
        iv = imageView;
    }

    @Override
    public void run() {
        BleFirmwareUpdateActivity.access$3000(activity,iv);
    }

}
