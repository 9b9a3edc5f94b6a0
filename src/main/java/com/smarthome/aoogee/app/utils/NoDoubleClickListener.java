/*
 * Drops repeat clicks on the same view id that arrive within 1000 ms of the last accepted one. A
 * click on a different id is passed to onNoDoubleClick at once. State is kept per listener
 * instance.
 */
package com.smarthome.aoogee.app.utils;

import android.view.View;

import java.util.Calendar;

/**
 * 防止重复点击事件
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    final int MIN_CLICK_DELAY_TIME = 1000;
    long lastClickTime = 0;
    int lastClickId = 0;


    @Override
    public void onClick(View view) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Changing the id restarts the timer, so tapping A, B and then A quickly passes all three
        // clicks through.
        if (lastClickId != view.getId()) {
            lastClickTime = currentTime;
            lastClickId = view.getId();
            onNoDoubleClick(view);
        }else {
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME && lastClickId == view.getId()) {
                lastClickTime = currentTime;
                lastClickId = view.getId();
                onNoDoubleClick(view);
            }
        }
    }

    /**
     * 回调接口
     */
    public  void onNoDoubleClick(View view){

    }


}
