/*
 * Shows a month calendar with the reminder messages for the selected day listed below it. initView
 * sets up the calendar with today preselected and stores that day in mSelDateBean. A tap on a day
 * replaces mSelDateBean, retitles the header and, for dates of type 1, calls initData again.
 * initData clears the shared list, builds a date string from the selected day and posts the
 * request. A request counter makes sure only the newest reply fills the list, and the arrow
 * buttons only page the calendar.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.org.testbean.ReminderBean;
import com.norteren.org.views.MyLoadStateView;
import com.norteren.org.views.calendarview.CalendarView;
import com.norteren.org.views.calendarview.bean.DateBean;
import com.norteren.org.views.calendarview.listener.OnPagerChangeListener;
import com.norteren.org.views.calendarview.listener.OnSingleChooseListener;
import com.norteren.org.views.calendarview.utils.CalendarUtil;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.adapter.ReminderMsgAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒日历fragment
 */
public class ReminderCalendarFragment extends BaseSupportBackFragment {
    private MyLoadStateView mMyLoadStateView;
    private ReminderMsgAdapter mAdapter;
    private ArrayList<ReminderBean> mList = new ArrayList<>();
    private CalendarView mCalendarView;
    /**
     * Today's date, read once when the fragment is built; index 0 is the year, 1 the month and 2
     * the day, as the title and date strings below use them.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    /**
     * Set from the calendar's default day in initView and replaced on every single choice; if it
     * is null, initData sends an empty date string.
     */
    private DateBean mSelDateBean = null;
    /**
     * Incremented by each initData; a success callback whose captured copy no longer matches
     * returns early, so an older reply cannot add a previous day's items. Example: tap day A (seq
     * 1), then day B (seq 2); if A's reply arrives last, 1 != 2 and it is dropped.
     */
    private int mRequestSeq = 0;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_reminder_calendar;
    }

    @Override
    public void initView(View root) {
        TextView tv_dateTitle = findView(R.id.tv_dateTitle);
        mCalendarView = findView(R.id.calendarView);
        // Ranges use "year.month" and "year.month.day" strings; the initial page and the
        // preselected day are built from today's cDate values.
        mCalendarView.setStartEndDate("2017.1", "2028.12")   //设置起始日期和终点日期
                .setDisableStartEndDate("2017.10.10", "2028.10.10")
                .setInitDate(cDate[0] + "." + cDate[1]) //初始化日期
                .setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2]).init();  //默认选中当天

        tv_dateTitle.setText(cDate[0] + "年" + cDate[1] + "月");
        mCalendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                // Paging by swipe or by the arrow buttons only retitles the header; the selected
                // day and the list stay unchanged.
                tv_dateTitle.setText(date[0] + "年" + date[1] + "月");
            }
        });
        mCalendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date) {//date为选中时间
                mSelDateBean = date;
                // The title follows the chosen date's solar year and month rather than the page
                // last shown.
                tv_dateTitle.setText(date.getSolar()[0] + "年" + date.getSolar()[1] + "月");
                // Only type 1 dates reload the list; other types still update mSelDateBean, so the
                // next initData uses them.
                if (date.getType() == 1) {
                    initData();
                }
            }
        });
        // Seeds the selection from the calendar's preselected day, so initData has a date before
        // any tap.
        mSelDateBean = mCalendarView.getSingleDate();

        mMyLoadStateView = findView(R.id.myLoadStateView);
        ListView listView = findView(R.id.listView);
        listView.setDividerHeight(0);
        listView.setAdapter(mAdapter = new ReminderMsgAdapter(mActivity, mList));

        //监听
        findView(R.id.iv_preMonth).setOnClickListener(this);
        findView(R.id.iv_nextMonth).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Cleared and redrawn before the request, so the previous day's items are not shown while
        // the new day loads.
        mList.clear();
        mAdapter.notifyDataSetChanged();

        // Year, month and day each pass through getDigitStr with width 2 and are concatenated in
        // that order.
        String date = "";
        if (mSelDateBean != null) {
            date += StringUtils.getDigitStr(mSelDateBean.getSolar()[0], 2);
            date += StringUtils.getDigitStr(mSelDateBean.getSolar()[1], 2);
            date += StringUtils.getDigitStr(mSelDateBean.getSolar()[2], 2);
        }

        mMyLoadStateView.showLoadStateView(1, mList);
        // Captured per call; the callback compares it against the field to tell whether a newer
        // request has started since.
        final int requestSeq = ++mRequestSeq;
        AoogeeApi.getInstance().postGetRemiderMsgList(date, mPageNumTemp, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String callCode, Object data) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                List<ReminderBean> lsTemp = (List<ReminderBean>) data;
                if (lsTemp != null) {
                    mList.addAll(lsTemp);
                }
                mAdapter.notifyDataSetChanged();
                // An empty list shows state 2; otherwise mLoaded is set and state 0 is shown.
                if (mList.size() == 0) {
                    mMyLoadStateView.showLoadStateView(2, mList);
                } else {
                    mLoaded = true;
                    mMyLoadStateView.showLoadStateView(0, mList);
                }
            }

            @Override
            public void onFailure(String callCode, Object errMsg) {
                mMyLoadStateView.showLoadStateView(3, mList);
            }

            @Override
            public void onNetworkError() {
                mMyLoadStateView.showLoadStateView(3, mList);
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        // Only the two arrow views are registered with this listener; lastMonth and nextMonth
        // change the page, which fires onPagerChanged.
        switch (view.getId()) {
            case R.id.iv_preMonth:
                mCalendarView.lastMonth();
                break;
            case R.id.iv_nextMonth:
                mCalendarView.nextMonth();
                break;
        }
    }
}
