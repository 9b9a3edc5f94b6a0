/*
 * Sent by CalendarView after the shown month changes, with a new array.
 */
package com.norteren.org.views.calendarview.listener;

/**
 * 切换月份回调，date 为 {年, 月}
 */
public interface OnPagerChangeListener {
    void onPagerChanged(int[] date);
}
