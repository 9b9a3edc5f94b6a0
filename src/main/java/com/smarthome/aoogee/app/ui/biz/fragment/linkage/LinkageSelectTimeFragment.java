/*
 * Lets the user pick weekdays and either a single time or a start/end range for a linkage
 * condition. It edits the LinkageSelectChild passed in the arguments bundle and hands it back as
 * the fragment result. initParams reads that child and the mode, initView binds the checkboxes and
 * time labels and shows only the section for the mode, and initData fills the labels and boxes
 * from the child's existing timeRange and timeWeekDay. Tapping a time label opens a picker that
 * rewrites that label. The action bar's right button writes the labels and boxes back into the
 * same child object and pops.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerTimeSelect;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerTwoSelect;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.PickerData;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinkageSelectTimeFragment extends BaseSupportBackFragment {

    /**
     * The same key is used for the incoming argument and for the result bundle, so the caller
     * reads the edited child back under the key it sent it with.
     */
    public static final String KEY_LINKAGESELECTCHILD_TIME = "key_linkageselectchild_time";
    /**
     * Mode values for KEY_TIME_TYPE. With any other value both sections keep their layout
     * visibility, and confirming leaves the child's existing time range unchanged.
     */
    public static final int TIME_TYPE_POINT = 1001;
    public static final int TIME_TYPE_RANG = 1002;
    public static final String KEY_TIME_TYPE = "key_time_type";
    private int timeType;

    private LinearLayout llTimePoint;
    private LinearLayout llTimeRang;
    private List<PickerData> mLeftList;
    private List<PickerData> mRightList;
    private TextView mTv_startTime; //开始时间
    private TextView mTv_endTime; //结束时间
    private TextView mTv_pointTime; //单点时间
    private PickerTwoSelect mPickerTwoSelect_startTime; //开始时间选择器
    private PickerTwoSelect mPickerTwoSelect_endTime; //结束时间选择器
    private PickerTwoSelect mPickerTwoSelect_pointTime; //单点时间选择器
    private CheckBox mCheckBox_7;
    private CheckBox mCheckBox_1;
    private CheckBox mCheckBox_2;
    private CheckBox mCheckBox_3;
    private CheckBox mCheckBox_4;
    private CheckBox mCheckBox_5;
    private CheckBox mCheckBox_6;

    private LinkageSelectChild mLinkageSelectChild_time;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The child must already carry timeRange and timeWeekDay, because handleView splits both
        // without null checks.
        mLinkageSelectChild_time = (LinkageSelectChild) bundle.getSerializable(KEY_LINKAGESELECTCHILD_TIME);
        // A missing mode key falls back to single-point mode.
        timeType = bundle.getInt(KEY_TIME_TYPE, TIME_TYPE_POINT);
    }

    @Override
    public void initView(View view) {
        // 确认选择，返回结果
        ((MyActionBar) findView(R.id.myActionBar)).setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Builds the weekday string: a leading separator, then each checked day number
                // followed by a separator, always in the order 1 to 7. For example, days 1 and 3
                // give sep1sep3sep.
                StringBuffer sb = new StringBuffer();
                sb.append(AppConfig.SEPARATOR_VERTICAL_LINE);
                if (mCheckBox_1.isChecked()) {
                    sb.append("1" + AppConfig.SEPARATOR_VERTICAL_LINE);
                }
                if (mCheckBox_2.isChecked()) {
                    sb.append("2" + AppConfig.SEPARATOR_VERTICAL_LINE);
                }
                if (mCheckBox_3.isChecked()) {
                    sb.append("3" + AppConfig.SEPARATOR_VERTICAL_LINE);
                }
                if (mCheckBox_4.isChecked()) {
                    sb.append("4" + AppConfig.SEPARATOR_VERTICAL_LINE);
                }
                if (mCheckBox_5.isChecked()) {
                    sb.append("5" + AppConfig.SEPARATOR_VERTICAL_LINE);
                }
                if (mCheckBox_6.isChecked()) {
                    sb.append("6" + AppConfig.SEPARATOR_VERTICAL_LINE);
                }
                if (mCheckBox_7.isChecked()) {
                    sb.append("7" + AppConfig.SEPARATOR_VERTICAL_LINE);
                }
                // Removing every separator leaves only the day digits, so an empty result means no
                // day is checked. The example above gives "13".
                String result_sb = sb.toString().replace(AppConfig.SEPARATOR_VERTICAL_LINE, "");
                if (result_sb.length() > 0) {
                    result_sb.substring(0, result_sb.length() - 1);
                    //将结果存放返回
                    mLinkageSelectChild_time.setTimeWeekDay(sb.toString());

                    if (timeType == TIME_TYPE_RANG) {
                        String startTime = mTv_startTime.getText().toString().trim();
                        String endTime = mTv_endTime.getText().toString().trim();
                        // Stored as start, strike separator, end, using the label text as shown,
                        // such as 08:00 and 18:30.
                        mLinkageSelectChild_time.setTimeRange(startTime + AppConfig.SEPARATOR_STRIKETHROUGH + endTime);
                    } else if (timeType == TIME_TYPE_POINT) {
                        String pointTiem = mTv_pointTime.getText().toString().trim();
                        // Point mode stores the same time twice, so timeRange always has two
                        // halves for handleView to split.
                        mLinkageSelectChild_time.setTimeRange(pointTiem + AppConfig.SEPARATOR_STRIKETHROUGH + pointTiem);
                    }
                    Bundle resultBundle = new Bundle();
                    resultBundle.putSerializable(KEY_LINKAGESELECTCHILD_TIME, mLinkageSelectChild_time);
                    // The result is set before pop so that the previous fragment receives it.
                    setFragmentResult(Activity.RESULT_OK, resultBundle);
                    pop();
                } else {
                    Toast.makeText(mActivity, "请选择至少一个星期数", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mTv_startTime = findView(R.id.tv_startTime);
        mTv_endTime = findView(R.id.tv_endTime);
        mTv_pointTime = findView(R.id.tv_point_time);

        mCheckBox_1 = findView(R.id.checkBox_1);
        mCheckBox_2 = findView(R.id.checkBox_2);
        mCheckBox_3 = findView(R.id.checkBox_3);
        mCheckBox_4 = findView(R.id.checkBox_4);
        mCheckBox_5 = findView(R.id.checkBox_5);
        mCheckBox_6 = findView(R.id.checkBox_6);
        mCheckBox_7 = findView(R.id.checkBox_7);

        // These areas, together with ll_time_point, are dispatched to viewClickEvent through this
        // fragment.
        findView(R.id.view_startTime).setOnClickListener(this);
        findView(R.id.view_endTime).setOnClickListener(this);

        llTimeRang = findView(R.id.ll_time_rang);
        llTimePoint = findView(R.id.ll_time_point);
        llTimePoint.setOnClickListener(this);

        // Only the section for the current mode is shown, matching the labels that confirm reads
        // for that mode.
        if (timeType == TIME_TYPE_POINT) {
            llTimeRang.setVisibility(View.GONE);
            llTimePoint.setVisibility(View.VISIBLE);
        } else if (timeType == TIME_TYPE_RANG) {
            llTimeRang.setVisibility(View.VISIBLE);
            llTimePoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // 初始化
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                //初始化数据，左边
                mLeftList = new ArrayList<>();
                int count_time = 24;
                for (int i = 0; i < count_time; i++) {
                    String number = StringUtils.getDigitStr(i, 2);
                    PickerData data = new PickerData(number + "时", number);
                    mLeftList.add(data);
                }

                //初始化数据，右边
                mRightList = new ArrayList<>();
                count_time = 60;
                for (int i = 0; i < count_time; i++) {
                    String number = StringUtils.getDigitStr(i, 2);
                    PickerData data = new PickerData(number + "分", number);
                    mRightList.add(data);
                }
            }

            @Override
            public void handleView() {
                // Split requires the strike separator, or timeArr[1] throws. The point label takes
                // the start half, which equals the end half for data saved in point mode.
                String timeStr = mLinkageSelectChild_time.getTimeRange();
                String[] timeArr = timeStr.split(AppConfig.SEPARATOR_STRIKETHROUGH);
                mTv_startTime.setText(timeArr[0]);
                mTv_pointTime.setText(timeArr[0]);
                mTv_endTime.setText(timeArr[1]);

                // Each box is checked only if its day number appears as a whole token of the split
                // weekday string. A null weekday string throws here.
                List<String> weekList = Arrays.asList(mLinkageSelectChild_time.getTimeWeekDay().split(AppConfig.SEPARATOR_VERTICAL_LINE));
                mCheckBox_1.setChecked(weekList.contains("1"));
                mCheckBox_2.setChecked(weekList.contains("2"));
                mCheckBox_3.setChecked(weekList.contains("3"));
                mCheckBox_4.setChecked(weekList.contains("4"));
                mCheckBox_5.setChecked(weekList.contains("5"));
                mCheckBox_6.setChecked(weekList.contains("6"));
                mCheckBox_7.setChecked(weekList.contains("7"));
            }
        });
    }


    @Override
    public void viewClickEvent(View v) {
        // Each tappable area opens the picker bound to its own label, and the picker writes the
        // result back into that label.
        switch (v.getId()) {
            case R.id.view_startTime:
                showTimePicker(mTv_startTime);
                break;
            case R.id.view_endTime:
                showTimePicker(mTv_endTime);
                break;
            case R.id.ll_time_point:
                showTimePicker(mTv_pointTime);
                break;
        }
    }

    private void showTimePicker(TextView tv) {
        // The label must read hour:minute with numeric parts, or the index or parseInt throws. The
        // picker takes seconds: 08:30 becomes 8*3600 + 30*60 = 30600.
        String timeStr = tv.getText().toString();
        String[] timeArr = timeStr.split(":");
        int hour = Integer.parseInt(timeArr[0]);
        int minute = Integer.parseInt(timeArr[1]);
        new PickerTimeSelect.Builder(mActivity)
                .setUnit(PickerTimeSelect.TIME_UNIT.HOUR)
                .hideSecond()
                .setTime(hour * 60 * 60 + minute * 60)
                .setListener(new PickerTimeSelect.PickerListener() {
                    @Override
                    public void select(String s, int timeVal) {
                        // Keeps only the first two colon fields and drops any seconds part, so the
                        // label stays in hour:minute form for the next parse in showTimePicker.
                        String[] arr = s.split(":");
                        String v = String.format("%s:%s", arr[0], arr[1]);
                        tv.setText(v);
                    }
                })
                .create().show();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_linkage_select_time;
    }

}
