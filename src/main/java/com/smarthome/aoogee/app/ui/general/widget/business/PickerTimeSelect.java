/*
 * Shows a dialog with up to three number wheels for hours, minutes and seconds and reports the
 * chosen duration as a total of seconds. Builder collects settings into a SelectorParams. The
 * constructor inflates the layout and builds the columns, starting at the one for the chosen unit
 * and filling every smaller one after it, so a MINUTE picker gets minute and second wheels. Each
 * wheel change stores an index, and the confirm button maps the indices through the column lists
 * into seconds. It passes that total, with a formatted string, to the listener. Limits and
 * interval act only on the column of the chosen unit.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.NumberPicker;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.PickerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 时、分、秒编辑编辑器
 *
 */
public class PickerTimeSelect implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    private final Context mContext;
    private final AlertDialog mDialog;
    private final LayoutInflater inflater;
    private final NumberPicker mLeftPicker;
    private final NumberPicker mMidPicker;
    private final NumberPicker mRightPicker;
    private final View mView_dialog;

    private final PickerListener mListener;
    private final boolean hideSecond;
    private final List<PickerData> mLeftList = new ArrayList<>();
    private final List<PickerData> mMidList = new ArrayList<>();
    private final List<PickerData> mRightList = new ArrayList<>();
    private Map<String, List<PickerData>> mRightMap;
    /**
     * Picks the leftmost column that gets built and the one column that upperLimit, lowerLimit and
     * interval act on; a null unit builds no columns.
     */
    private final TIME_UNIT timeUnit;
    /**
     * Indices into mLeftList, mMidList and mRightList for the current wheel positions, not the
     * displayed numbers.
     */
    private int mSelLeftPosition = 0;
    private int mSelMidPosition = 0;
    private int mSelRightPosition = 0;
    /**
     * Starting duration in seconds, split across the columns when they are built.
     */
    private int timeVal = 0;
    /**
     * Column bounds count entries before they are multiplied by interval; the constructor replaces
     * these defaults with the values from params.
     */
    private int upperLimit = 60;
    private int lowerLimit = 0;
    private int interval = 1;

    /**
     * Copies the settings out of params, inflates the dialog layout, routes wheel changes and both
     * button clicks to this object, and builds the columns through initData(); the dialog only
     * gets its content in show().
     */
    public PickerTimeSelect(SelectorController.SelectorParams params, PickerListener listener) {
        mContext = params.context;
        mListener = listener;
        timeVal = params.timeVal;
        timeUnit = params.timeUnit;
        upperLimit = params.upperLimit;
        lowerLimit = params.lowerLimit;
        interval = params.interval;
        hideSecond = params.hideSecond;

        inflater = LayoutInflater.from(mContext);
        mView_dialog = inflater.inflate(R.layout.dialog_picker_time, null);
        mLeftPicker = mView_dialog.findViewById(R.id.leftPicker);
        mMidPicker = mView_dialog.findViewById(R.id.midPicker);
        mRightPicker = mView_dialog.findViewById(R.id.rightPicker);

        mLeftPicker.setOnValueChangedListener(this);
        mMidPicker.setOnValueChangedListener(this);
        mRightPicker.setOnValueChangedListener(this);
        mView_dialog.findViewById(R.id.dialog_cancle_btn).setOnClickListener(this);
        mView_dialog.findViewById(R.id.dialog_confirm_btn).setOnClickListener(this);
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        initData();

    }

    /**
     * Enters the chain at the column for timeUnit; each init method calls the next smaller one, so
     * HOUR builds three columns, MINUTE two and SECOND one.
     */
    private void initData() {
        if (timeUnit == TIME_UNIT.HOUR
        ) {
            initLeftData();
        } else if (timeUnit == TIME_UNIT.MINUTE
        ) {
            initMidData();
        } else if (timeUnit == TIME_UNIT.SECOND
        ) {
            initRightData();
        }

    }

    /**
     * Builds the hour column: 24 entries by default, or lowerLimit up to upperLimit when
     * upperLimit is positive, each entry showing its offset times interval. The lower bound counts
     * only when upperLimit is also positive.
     */
    private void initLeftData() {
        int upper = 24;
        int lower = 0;
        if (timeUnit == TIME_UNIT.HOUR
        ) {
            if (upperLimit > 0) {
                upper = upperLimit;
                if (lowerLimit > 0) {
                    lower = lowerLimit;
                }
            }

        }
        int gap = 1;
        if (timeUnit == TIME_UNIT.HOUR
        ) {
            if (interval != 1) {
                gap = interval;
            }
        }
        mSelLeftPosition = 0;
        // upper must exceed lower: equal bounds give an empty column, and a lower bound above the
        // upper gives a negative size that makes the array allocation throw.
        int len = upper - lower;
        String[] mDisPlayValues = new String[len];
        for (int i = 0; i < len; i++) {
            int dispIndex = i + lower;
            // For example lowerLimit 1, upperLimit 5 and interval 2 give four entries showing 2,
            // 4, 6 and 8; the shown text is also the value that onClick parses.
            mDisPlayValues[i] = String.valueOf(dispIndex * gap);
            mLeftList.add(new PickerData(mDisPlayValues[i], mDisPlayValues[i]));
        }
        mLeftPicker.setMaxValue(len - 1);
        mLeftPicker.setMinValue(0);
        mLeftPicker.setDisplayedValues(mDisPlayValues);
        // Selects the entry whose number equals the whole hours in timeVal; if none matches, the
        // stored selection stays at index 0.
        if (timeUnit == TIME_UNIT.HOUR) {
            //时间单位为小时
            for (int i = 0; i < mLeftList.size(); i++) {
                if (Integer.parseInt(mLeftList.get(i).getValue()) == timeVal / 3600) {
                    mSelLeftPosition = i;
                    mLeftPicker.setValue(i);
                    break;
                }
            }
        } else {
            mSelLeftPosition = timeVal / 3600;
            mLeftPicker.setValue(mSelLeftPosition);
        }
        mLeftPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mLeftPicker.setVisibility(View.VISIBLE);
        mView_dialog.findViewById(R.id.tv_hour).setVisibility(View.VISIBLE);
        initMidData();
    }


    /**
     * Builds the minute column the same way as the hour column, with 60 entries by default; limits
     * and interval apply only under MINUTE, so under HOUR it always runs from 0 to 59.
     */
    private void initMidData() {
        int upper = 60;
        int lower = 0;
        if (timeUnit == TIME_UNIT.MINUTE
        ) {
            if (upperLimit > 0) {
                upper = upperLimit;
                if (lowerLimit > 0) {
                    lower = lowerLimit;
                }
            }

        }
        int gap = 1;
        if (timeUnit == TIME_UNIT.MINUTE
        ) {
            if (interval != 1) {
                gap = interval;
            }
        }
        mSelMidPosition = 0;
        int len = upper - lower;
        String[] mDisPlayValues = new String[len];
        for (int i = 0; i < len; i++) {
            int dispIndex = i + lower;
            mDisPlayValues[i] = String.valueOf(dispIndex * gap);
            // Each entry pairs a zero-padded index with the shown number; the two are equal as
            // numbers when lower is 0 and the gap is 1.
            mMidList.add(new PickerData(
                    (i < 10 ? "0" : "") + i,
                    mDisPlayValues[i]));
        }
        mMidPicker.setMaxValue(len - 1);
        mMidPicker.setMinValue(0);
        mMidPicker.setDisplayedValues(mDisPlayValues);
        if (timeUnit == TIME_UNIT.MINUTE) {
            //时间单位为分钟
            for (int i = 0; i < mMidList.size(); i++) {
                // Matches whole minutes, for example timeVal 3725 gives 62.
                if (Integer.parseInt(mMidList.get(i).getValue()) == timeVal / 60) {
                    mSelMidPosition = i;
                    mMidPicker.setValue(i);
                    break;
                }
            }
        } else {
            // Under HOUR the minute wheel shows the minutes left over after whole hours: timeVal
            // 3725 gives 62 % 60 = 2.
            mSelMidPosition = (timeVal / 60) % 60;
            mMidPicker.setValue(mSelMidPosition);
        }
        mMidPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mMidPicker.setVisibility(View.VISIBLE);
        // hideSecond hides the minute label together with the seconds wheel that initRightData()
        // hides.
        mView_dialog.findViewById(R.id.tv_minute).setVisibility(hideSecond ? View.GONE : View.VISIBLE);
        initRightData();

    }


    /**
     * Builds the seconds column, which every unit reaches last; limits and interval apply only
     * under SECOND. mSelRightPosition is not reset here, so without a match it keeps its initial
     * 0.
     */
    private void initRightData() {
        int upper = 60;
        int lower = 0;
        if (timeUnit == TIME_UNIT.SECOND
        ) {
            if (upperLimit > 0) {
                upper = upperLimit;
                if (lowerLimit > 0) {
                    lower = lowerLimit;
                }
            }

        }
        int gap = 1;
        if (timeUnit == TIME_UNIT.SECOND
        ) {
            if (interval != 1) {
                gap = interval;
            }
        }
        int len = upper - lower;
        String[] mDisPlayValues = new String[len];
        for (int i = 0; i < len; i++) {
            int dispIndex = i + lower;
            mDisPlayValues[i] = String.valueOf(dispIndex * gap);
            mRightList.add(new PickerData(
                    (i < 10 ? "0" : "") + i,
                    mDisPlayValues[i]));
        }
        // A hidden seconds wheel still has a position, so onClick still adds its value to the
        // total.
        mRightPicker.setVisibility(hideSecond ? View.GONE : View.VISIBLE);
        mRightPicker.setMinValue(0);
        mRightPicker.setDisplayedValues(mDisPlayValues);
        mRightPicker.setMaxValue(len - 1);
        if (timeUnit == TIME_UNIT.SECOND) {
            //时间单位为秒
            for (int i = 0; i < mRightList.size(); i++) {
                // Under SECOND the whole timeVal is matched, not its remainder, so 60 or more
                // finds no entry in the default 0 to 59 range.
                if (Integer.parseInt(mRightList.get(i).getValue()) == timeVal) {
                    mSelRightPosition = i;
                    mRightPicker.setValue(i);
                    break;
                }
            }
        } else {
            // Seconds past the whole minute: timeVal 3725 gives 5.
            mSelRightPosition = timeVal % 60;
            mRightPicker.setValue(mSelRightPosition);
        }
        mRightPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }


    /**
     * Stretches the window to full width, centers it, and sets its animation and the inflated
     * layout as content, all after show(); calling it while the dialog is already showing does
     * nothing.
     */
    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay();
            android.view.WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.horizontalMargin = 0f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            mDialog.getWindow().setAttributes(lp);
            Window window = mDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.popMenuAnimation);
            window.setContentView(mView_dialog);
        }
    }

    /**
     * Records only the new index of the wheel that moved; the number itself is looked up in the
     * column list when confirm is pressed.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
        switch (picker.getId()) {
            case R.id.leftPicker:
                mSelLeftPosition = newVal;
                break;
            case R.id.midPicker:
                mSelMidPosition = newVal;
                break;
            case R.id.rightPicker:
                mSelRightPosition = newVal;
                break;
            default:
                break;
        }
    }

    /**
     * 取消
     */
    public void cancel() {
        // Cancels only a showing dialog, so it can be called after the dialog has already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.dialog_cancle_btn:
                cancel();
                break;
            case R.id.dialog_confirm_btn:
                // Adds hours only under HOUR and minutes only under HOUR or MINUTE, matching the
                // columns that were built, plus the seconds column every time. With default
                // limits, wheel indices 1, 2 and 5 give 1 * 3600 + 2 * 60 + 5 = 3725.
                int secondV = (TIME_UNIT.HOUR == timeUnit ? Integer.parseInt(mLeftList.get(mSelLeftPosition).getValue()) : 0) * 3600
                        + (TIME_UNIT.HOUR == timeUnit || TIME_UNIT.MINUTE == timeUnit ? Integer.parseInt(mMidList.get(mSelMidPosition).getValue()) : 0) * 60
                        + Integer.parseInt(mRightList.get(mSelRightPosition).getValue());

                // The listener is optional; the dialog closes after confirm either way.
                if (mListener != null) {
                    mListener.select(CommonToolUtils.getTimeString(secondV), secondV);
                }
                cancel();
                break;

            default:
                break;
        }
    }


    /**
     * 数据返回接口
     *
     */
    public interface PickerListener {
        /**
         * 回调数据
         *
         */
        void select(String currentTime, int seconds);
    }

    /**
     * Collects settings into one SelectorParams; any setting left unset keeps whatever default
     * that class gives it.
     */
    public static class Builder {
        private final SelectorController.SelectorParams params;
        private PickerListener listener;

        public Builder(Context context) {
            params = new SelectorController.SelectorParams(context);
        }

        /**
         * 手动设置即将展示的时间
         *
         */
        public Builder setTime(int timeVal) {
            params.timeVal = timeVal;
            return this;
        }


        public Builder setListener(PickerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 设置单位（时分秒）
         *
         */
        public Builder setUnit(TIME_UNIT timeUnit) {
            this.params.timeUnit = timeUnit;
            return this;
        }

        /**
         * 设置时间上限
         *
         */
        public Builder setUpperLimit(int upperLimit) {
            this.params.upperLimit = upperLimit;
            return this;
        }

        /**
         * 设置时间下限
         *
         */
        public Builder setLowerLimit(int lowerLimit) {
            this.params.lowerLimit = lowerLimit;
            return this;
        }

        /**
         * 设置值间隔
         *
         */
        public Builder setInterval(int interval) {
            this.params.interval = interval;
            return this;
        }

        /**
         * 隐藏秒数
         *
         */
        public Builder hideSecond() {
            this.params.hideSecond = true;
            return this;
        }

        /**
         * Each call builds a new dialog from the same params object; the constructor copies the
         * values, so later setter calls affect only dialogs created afterwards.
         */
        public PickerTimeSelect create() {
            return new PickerTimeSelect(params, listener);
        }

    }

    /**
     * Names the largest column to show and the one column the limits and interval act on.
     */
    public enum TIME_UNIT {
        HOUR, MINUTE, SECOND
    }
}
