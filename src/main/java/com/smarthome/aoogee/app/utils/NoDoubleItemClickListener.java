/*
 * Uses one timer for the whole list, whatever the position, and passes accepted clicks to
 * onDoubleItemClick, which does nothing unless overridden.
 */
package com.smarthome.aoogee.app.utils;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

/**
 * 防止重复列表item触发事件的处理类
 */
public class NoDoubleItemClickListener implements AdapterView.OnItemClickListener {

    final int MIN_CLICK_DELAY_TIME = 1000;
    long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();

        // A rejected click does not move lastClickTime, so taps at 0, 600 and 1100 ms fire at 0
        // and 1100.
        if (currentTimeMillis - lastClickTime > MIN_CLICK_DELAY_TIME){
            lastClickTime = currentTimeMillis;

            onDoubleItemClick(parent, view, position, id);
        }
    }

    public void onDoubleItemClick(AdapterView<?> parent, View view, int position, long id){

    }


}
