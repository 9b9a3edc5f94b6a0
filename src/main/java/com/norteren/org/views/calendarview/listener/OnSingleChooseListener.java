/*
 * Sent by CalendarView when an enabled day cell is tapped, with that cell's view.
 */
package com.norteren.org.views.calendarview.listener;

import android.view.View;

import com.norteren.org.views.calendarview.bean.DateBean;

/**
 * 单选日期回调
 */
public interface OnSingleChooseListener {
    void onSingleChoose(View view, DateBean date);
}
