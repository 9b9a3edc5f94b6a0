/*
 * Shows a paged, pull-to-refresh list of reminder messages for today, with an action-bar icon that
 * opens ReminderCalendarFragment. Pull-down resets the page counters to mPageStart and reloads.
 * Pull-up requests the next page unless that page would pass mTotalPage. initData always sends the
 * date captured at construction together with the page in mPageNumTemp. On success that page
 * becomes current: the first page replaces the list and later pages are appended.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norteren.org.testbean.ReminderBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.norteren.org.views.calendarview.utils.CalendarUtil;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.adapter.ReminderMsgAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒fragment
 */
public class ReminderFragment extends BaseSupportBackFragment {
    private PullToRefreshListView mPullToRefreshListView;
    private ReminderMsgAdapter mAdapter;
    private ArrayList<ReminderBean> mList = new ArrayList<>();
    /**
     * Read once at construction; every initData request uses this same date.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    private MyLoadStateView mMyLoadStateView;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_pulltorefresh_listview;
    }

    @Override
    public void initView(View root) {
        MyActionBar myActionBar = findView(R.id.myActionBar);
        myActionBar.setTitle("提醒");
        myActionBar.showImgRight();
        myActionBar.setRightImg(R.mipmap.remind_icon_calendar_d);
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                //去日历界面
                start(new ReminderCalendarFragment());
            }
        });
        mMyLoadStateView = findView(R.id.myLoadStateView);

        mPullToRefreshListView = findView(R.id.pullToRefreshListView);
        // BOTH enables pull-down and pull-up, which the two refresh callbacks below handle.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = mPullToRefreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setAdapter(mAdapter = new ReminderMsgAdapter(mActivity, mList));

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both counters are reset, so onSuccess sees mPageNum == mPageStart and replaces
                // the list instead of appending.
                mPageNum = mPageStart;
                mPageNumTemp = mPageStart;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The requested page is kept apart from mPageNum, which only advances on success,
                // so a failed load retries the same page. Example: mPageNum 2 and mTotalPage 2
                // give 3 > 2, so no request is sent.
                mPageNumTemp = mPageNum + 1;
                if (mPageNumTemp > mTotalPage) {
                    // No request is made; after 300 ms the refresh indicator is closed and a toast
                    // says this is the last page.
                    mPullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshListView.onRefreshComplete();
                            BdToastUtil.show("已经是最后一页！");
                        }
                    }, 300);
                } else {
                    initData();
                }
            }
        });
    }

    @Override
    public void initData() {
        // cDate's year, month and day each pass through getDigitStr with width 2 and are
        // concatenated in that order.
        String date = "";
        if (cDate != null) {
            date += StringUtils.getDigitStr(cDate[0], 2);
            date += StringUtils.getDigitStr(cDate[1], 2);
            date += StringUtils.getDigitStr(cDate[2], 2);
        }

        mMyLoadStateView.showLoadStateView(1, mList);
        AoogeeApi.getInstance().postGetRemiderMsgList(date, mPageNumTemp, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String callCode, Object data) {
                // All three callbacks close the refresh indicator, so a pull gesture is ended
                // whatever the outcome.
                mPullToRefreshListView.onRefreshComplete();
                // The page is committed only here; onFailure and onNetworkError leave mPageNum
                // where it was.
                mPageNum = mPageNumTemp;
                //第一页时替换原有数据
                if (mPageNum == mPageStart) {
                    // Example: mPageStart 1 and a pull-down reply for page 1 drop the old rows; a
                    // reply for page 2 keeps them and appends.
                    mList.clear();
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
                mPullToRefreshListView.onRefreshComplete();
                mMyLoadStateView.showLoadStateView(3, mList);
            }

            @Override
            public void onNetworkError() {
                mPullToRefreshListView.onRefreshComplete();
                mMyLoadStateView.showLoadStateView(3, mList);
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {

    }
}
