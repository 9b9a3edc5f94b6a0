/*
 * Pairs a {year, month, day} array with its type; the array is kept as given, not copied.
 */
package com.norteren.org.views.calendarview.bean;

/**
 * 日历中的一天：solar 为 {年, 月, 日}，type 0 上月、1 本月、2 下月
 */
public class DateBean {
    private final int[] solar;
    private final int type;

    public DateBean(int[] solar, int type) {
        this.solar = solar;
        this.type = type;
    }

    public int[] getSolar() {
        return solar;
    }

    public int getType() {
        return type;
    }
}
