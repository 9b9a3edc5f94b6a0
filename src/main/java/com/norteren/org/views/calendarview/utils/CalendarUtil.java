/*
 * Today from the default Calendar as {year, month, day}, with the 0-based month turned into
 * 1-based.
 */
package com.norteren.org.views.calendarview.utils;

import java.util.Calendar;

public class CalendarUtil {

    /**
     * 当天日期 {年, 月, 日}，月从1开始
     */
    public static int[] getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
