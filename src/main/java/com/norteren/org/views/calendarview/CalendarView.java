/*
 * Month grid built in code: a weekday header row and 6x7 day cells that showMonth refills for the
 * month in mShowMonth. The setters only store parsed int arrays and return this for chaining; none
 * of them draws, so init must run after them to build the cells and show the first month.
 * lastMonth and nextMonth move within the start and end months and notify the pager listener.
 * Tapping an enabled cell stores it as the single choice, redraws and notifies the choose
 * listener.
 */
package com.norteren.org.views.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.org.views.calendarview.bean.DateBean;
import com.norteren.org.views.calendarview.listener.OnPagerChangeListener;
import com.norteren.org.views.calendarview.listener.OnSingleChooseListener;
import com.norteren.org.views.calendarview.utils.CalendarUtil;

import java.util.Calendar;

/**
 * 月历：显示一个月（周日开头，6行），可在起止月份内切换，点击日期单选。
 * 日期字符串格式：月份 "2017.1"，日期 "2017.1.1"
 */
public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Only year and month of these bounds are compared.
     */
    private int[] mStartDate = {1900, 1};
    private int[] mEndDate = {2100, 12};
    /**
     * Null means no lower limit; mDisableEnd null means no upper limit.
     */
    private int[] mDisableStart;
    private int[] mDisableEnd;
    /**
     * Today as {year, month, day}; only year and month steer the display.
     */
    private int[] mShowMonth = CalendarUtil.getCurrentDate();
    private int[] mSingleDate;
    /**
     * 42 cells, six weeks of seven, fit any month: up to 6 leading days plus 31.
     */
    private final TextView[] mDayViews = new TextView[42];
    private OnPagerChangeListener mOnPagerChangeListener;
    private OnSingleChooseListener mOnSingleChooseListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Strings are "year.month"; other text throws NumberFormatException and null throws
     * NullPointerException in parse.
     */
    public CalendarView setStartEndDate(String startDate, String endDate) {
        mStartDate = parse(startDate);
        mEndDate = parse(endDate);
        return this;
    }

    /**
     * Both need three parts, "year.month.day", because isEnable compares three entries.
     */
    public CalendarView setDisableStartEndDate(String startDate, String endDate) {
        mDisableStart = parse(startDate);
        mDisableEnd = parse(endDate);
        return this;
    }

    public CalendarView setInitDate(String date) {
        mShowMonth = parse(date);
        return this;
    }

    /**
     * Needs three parts, since showMonth compares three entries of mSingleDate.
     */
    public CalendarView setSingleDate(String date) {
        mSingleDate = parse(date);
        return this;
    }

    /**
     * Calling it again rebuilds from scratch because all children are removed first.
     */
    public void init() {
        removeAllViews();
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        LinearLayout week = new LinearLayout(getContext());
        for (String w : WEEK) {
            // Width 0 with weight 1 splits each row equally among its seven cells.
            week.addView(createCell(w), new LayoutParams(0, rowHeight, 1));
        }
        addView(week);
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++) {
                TextView tv = createCell("");
                mDayViews[row * 7 + col] = tv;
                line.addView(tv, new LayoutParams(0, rowHeight, 1));
            }
            addView(line);
        }
        showMonth();
    }

    public void setOnPagerChangeListener(OnPagerChangeListener onPagerChangeListener) {
        mOnPagerChangeListener = onPagerChangeListener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener onSingleChooseListener) {
        mOnSingleChooseListener = onSingleChooseListener;
    }

    /**
     * 当前选中的日期，未选中时为 null
     */
    public DateBean getSingleDate() {
        // Type is always 1 here, whatever month the date lies in, and the stored array is passed
        // as it is.
        return mSingleDate == null ? null : new DateBean(mSingleDate, 1);
    }

    public void lastMonth() {
        int[] month = addMonth(mShowMonth, -1);
        // E.g. start 2017.1 while showing 2017.1 gives 2016.12, which compares lower, so nothing
        // changes.
        if (compare(month, mStartDate, 2) >= 0) {
            changeMonth(month);
        }
    }

    public void nextMonth() {
        int[] month = addMonth(mShowMonth, 1);
        if (compare(month, mEndDate, 2) <= 0) {
            changeMonth(month);
        }
    }

    private void changeMonth(int[] month) {
        mShowMonth = month;
        showMonth();
        if (mOnPagerChangeListener != null) {
            // A fresh two-entry array, so the listener cannot alter mShowMonth.
            mOnPagerChangeListener.onPagerChanged(new int[]{month[0], month[1]});
        }
    }

    private void showMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence the -1.
        calendar.clear();
        calendar.set(mShowMonth[0], mShowMonth[1] - 1, 1);
        // Steps back to the Sunday on or before the 1st: DAY_OF_WEEK is 1 for Sunday, so a 1st on
        // Wednesday (4) moves back 3 days.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        for (TextView tv : mDayViews) {
            // Final so each click lambda captures its own cell's date.
            final int[] date = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
            int monthCompare = compare(date, mShowMonth, 2);
            // 0 previous month, 1 shown month, 2 next month, as in DateBean.
            final int type = monthCompare < 0 ? 0 : monthCompare == 0 ? 1 : 2;
            boolean enable = isEnable(date);
            boolean selected = mSingleDate != null && compare(date, mSingleDate, 3) == 0;
            tv.setText(String.valueOf(date[2]));
            // Selected days white on a blue circle, enabled days of the shown month black, all
            // others light grey.
            tv.setTextColor(selected ? Color.WHITE : type == 1 && enable ? Color.BLACK : Color.LTGRAY);
            tv.setBackground(selected ? selectedBackground() : null);
            tv.setOnClickListener(enable ? v -> {
                mSingleDate = date;
                // Redraws the whole grid so the earlier selection loses its highlight.
                showMonth();
                if (mOnSingleChooseListener != null) {
                    mOnSingleChooseListener.onSingleChoose(v, new DateBean(date, type));
                }
            } : null);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Enabled means inside the range from mDisableStart to mDisableEnd, both ends included; e.g.
     * 2017.1.5 to 2017.1.20 enables only the 5th to the 20th.
     */
    private boolean isEnable(int[] date) {
        return (mDisableStart == null || compare(date, mDisableStart, 3) >= 0)
                && (mDisableEnd == null || compare(date, mDisableEnd, 3) <= 0);
    }

    private TextView createCell(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    private GradientDrawable selectedBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFF3F8EF5);
        return drawable;
    }

    private static int[] parse(String date) {
        // Splits on a literal dot and trims each part, e.g. "2017.1.1" gives {2017, 1, 1}.
        String[] parts = date.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    private static int[] addMonth(int[] month, int count) {
        // Counts months from year 0 to carry across years: {2017, 1} with -1 gives index 24203,
        // which is {2016, 12}.
        int index = month[0] * 12 + month[1] - 1 + count;
        return new int[]{index / 12, index % 12 + 1};
    }

    /**
     * 按前 length 项（年、月、日）比较
     */
    private static int compare(int[] a, int[] b, int length) {
        // Both arrays need at least length entries.
        for (int i = 0; i < length; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }
}
