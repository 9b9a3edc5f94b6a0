/*
 * Shows a dialog where the user picks an alarm area and one of its zones for a device command,
 * with an optional satisfied/not-satisfied logic choice, and returns the configured command item
 * through a listener. The constructor loads the areas from the application-wide map keyed by the
 * device's epid, binds the pickers and fills them through initData, which calls initRightData for
 * the zones of the selected area. Moving the area picker rebuilds the zone picker. Confirm writes
 * the area and zone into the command item with oid "3" and passes it to PickerListener.select. The
 * dialog's content view is attached only in show, so show must be called before the pickers are
 * visible.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmZoneBean;
import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.NumberPicker;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PickerAlarmDeviceSelectCmdOpt implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private final boolean isShowLogic;
    private final LayoutInflater inflater;
    private final Context mContext;
    private final DeviceViewBean mDeviceViewBean;
    private final DeviceCmdBean mDeviceCmdBean;
    private final View mView_dialog;
    private final AlertDialog mDialog;
    private final PickerListener mListener;
    private final NumberPicker mLogicPicker;
    private final NumberPicker mLeftPicker;
    /**
     * The zone picker is bound to the midPicker id, and the single-entry execution picker is bound
     * to the rightPicker id, so the ids and the field names do not line up.
     */
    private final NumberPicker mRightPicker;
    private final NumberPicker mExecutionTimePicker;
    private String[] mRightArr;
    private String[] mExcutionTiemArr;
    /**
     * Indexes into mList_alarmAreaBean and mAlarmZoneBeans, which onClick uses to fetch the chosen
     * area and zone.
     */
    private int mSelLeftPosition = 0;
    private int mSelRightPosition = 0;
    private int mSelExcutionTimePosition = 0;
    /**
     * A copy of the cached areas for this device, filled once in the constructor. It stays empty
     * if the map has no entry.
     */
    private final ArrayList<AlarmAreaBean> mList_alarmAreaBean = new ArrayList<AlarmAreaBean>();
    /**
     * The zones of the currently selected area. initRightData clears and refills it on each area
     * change.
     */
    private final ArrayList<AlarmZoneBean> mAlarmZoneBeans = new ArrayList<AlarmZoneBean>();


    public PickerAlarmDeviceSelectCmdOpt(Context context, DeviceViewBean deviceViewBean, boolean isShowLogic, PickerListener listener) {
        mContext = context;
        mDeviceViewBean = deviceViewBean;
        mDeviceCmdBean = deviceViewBean.getDeviceCmdBean();
        this.isShowLogic = isShowLogic;
        // For example, epid "12" gives the key "map_key_alarm_arealist_12".
        String strKey_alarmarealist = String.format("map_key_alarm_arealist_%1$s", deviceViewBean.getEpid());
        List<AlarmAreaBean> areaList = MyApplication.getInstance().getAlarmAreaListBeanMap().get(strKey_alarmarealist);
        if (areaList != null) {
            mList_alarmAreaBean.addAll(areaList);
        }
        mListener = listener;

        inflater = LayoutInflater.from(context);
        mView_dialog = inflater.inflate(R.layout.dialog_device_value_select, null);
        mLogicPicker = mView_dialog.findViewById(R.id.logicPicker);
        mLeftPicker = mView_dialog.findViewById(R.id.leftPicker);
        mRightPicker = mView_dialog.findViewById(R.id.midPicker);
        mExecutionTimePicker = mView_dialog.findViewById(R.id.rightPicker);

        mLeftPicker.setOnValueChangedListener(this);
        mRightPicker.setOnValueChangedListener(this);
        mExecutionTimePicker.setOnValueChangedListener(this);
        mView_dialog.findViewById(R.id.dialog_cancle_btn).setOnClickListener(this);
        mView_dialog.findViewById(R.id.dialog_confirm_btn).setOnClickListener(this);

        // Only the bare dialog is created here. Its layout, width and animation are applied in
        // show.
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        if (isShowLogic) {
            // Defaults to 1, the first label. If the current item is missing, the
            // NullPointerException is caught and this default stays.
            int index_Logic = 1;
            try {
                index_Logic = deviceViewBean.getCurrentOptDeviceIBean().getLinkageLogic();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            String[] logicarr = new String[]{"满足", "不满足"};
            mLogicPicker.setVisibility(View.VISIBLE);
            // The range 1..2 maps onto the two labels. The chosen number is stored directly as the
            // linkage logic on confirm.
            mLogicPicker.setMaxValue(2);
            mLogicPicker.setMinValue(1);
            mLogicPicker.setDisplayedValues(logicarr);

            mLogicPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            mLogicPicker.setValue(index_Logic);
        } else {
            mLogicPicker.setVisibility(View.GONE);
        }

        initData();
    }

    /**
     * When there are no areas, no picker is configured and initRightData is never called, so
     * confirm ends in the toast.
     */
    private void initData() {
        mSelLeftPosition = 0;
        if (mList_alarmAreaBean.size() > 0) {
            String[] arrAlarmArea = new String[mList_alarmAreaBean.size()];
            for (int index = 0; index < mList_alarmAreaBean.size(); index++) {
                arrAlarmArea[index] = mList_alarmAreaBean.get(index).getName();
            }
            if (arrAlarmArea.length > 0) {
                mLeftPicker.setMaxValue(arrAlarmArea.length - 1);
                mLeftPicker.setMinValue(0);
                mLeftPicker.setDisplayedValues(arrAlarmArea);
                mLeftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            } else {
                mLeftPicker.setVisibility(View.INVISIBLE);
            }
            initRightData();
        }
    }

    private void initRightData() {
        mAlarmZoneBeans.clear();
        // Relies on mSelLeftPosition being a valid index, which holds because this runs only with
        // a non-empty area list and the left picker's range is 0..size-1.
        ArrayList<AlarmZoneBean> mListTemp = mList_alarmAreaBean.get(mSelLeftPosition).getmAlarmZoneList();

        // If the selected area has no zones, mAlarmZoneBeans stays empty after the clear, so
        // confirm shows the toast instead of returning a zone.
        if (mListTemp != null && mListTemp.size() > 0) {
            mAlarmZoneBeans.addAll(mListTemp);
            mRightArr = new String[mAlarmZoneBeans.size()];
            for (int i = 0; i < mAlarmZoneBeans.size(); i++) {
                mRightArr[i] = mAlarmZoneBeans.get(i).getName();
            }
            mRightPicker.setVisibility(View.VISIBLE);
            // The value is reset to 0 to match mSelRightPosition, which onValueChange also resets
            // to 0. The range becomes 0..length-1, so each zone name appears exactly once.
            mRightPicker.setValue(0);
            mRightPicker.setMinValue(0);
            mRightPicker.setDisplayedValues(mRightArr);
            mRightPicker.setMaxValue(mRightArr.length - 1);
            mRightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }

        // A single fixed entry, so the execution picker's range is 0..0.
        mExcutionTiemArr = new String[]{"触发报警"};
        mExecutionTimePicker.setValue(0);
        mExecutionTimePicker.setMinValue(0);
        mExecutionTimePicker.setDisplayedValues(mExcutionTiemArr);
        mExecutionTimePicker.setMaxValue(mExcutionTiemArr.length - 1);
        mExecutionTimePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * The isShowing guard stops a second show. Width and content view are applied after show(),
     * when the window exists, and the dialog is stretched to the full display width.
     */
    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.horizontalMargin = 0;
            lp.width = display.getWidth();
            mDialog.getWindow().setAttributes(lp);
            Window window = mDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.popMenuAnimation);
            window.setContentView(mView_dialog);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
        switch (picker.getId()) {
            case R.id.leftPicker:// 第一个picker
                mSelLeftPosition = newVal;
                mSelRightPosition = 0;
                initRightData();
                break;
            case R.id.midPicker:// 第二个picker
                mSelRightPosition = newVal;
                break;
            case R.id.rightPicker:// 第三个picker
                mSelExcutionTimePosition = newVal;
                break;
        }

    }

    /**
     * Closes the dialog only if it is showing, so it can be called repeatedly from the cancel
     * button and after a confirm.
     */
    public void cancel() {

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }

    }

    /**
     * Receives the command item chosen on confirm. It is called at most once per confirm, just
     * before the dialog closes.
     */
    public interface PickerListener {
        public void select(DeviceIBean mDeviceIBean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancle_btn:
                cancel();
                break;
            case R.id.dialog_confirm_btn:
                // Refuses to confirm until both an area and a zone exist to select.
                if (mList_alarmAreaBean == null || mList_alarmAreaBean.isEmpty() || mAlarmZoneBeans == null || mAlarmZoneBeans.isEmpty()) {
                    Toast.makeText(mContext, "请选择设备属性", Toast.LENGTH_SHORT).show();
                } else {
                    AlarmAreaBean alarmAreaBean = mList_alarmAreaBean.get(mSelLeftPosition);
                    AlarmZoneBean alarmZoneBean = mAlarmZoneBeans.get(mSelRightPosition);
                    // If no item in the command list has oid "3", this fresh, empty bean is what
                    // the listener receives.
                    DeviceIBean mDeviceIBean = new DeviceIBean();
                    List<DeviceIBean> list = mDeviceCmdBean.getmDeviceIList();
                    if (list == null || list.isEmpty()) {
                    } else {
                        // Each matching item is modified in place inside mDeviceCmdBean's list.
                        // When several items match, the last one is returned.
                        for (DeviceIBean item : list) {
                            if (item.getOid().equals("3")) {
                                String str_areaid = StringUtils.getDigitHexStr(Integer.parseInt(alarmAreaBean.getId()), 2);
                                String str_zoneid = StringUtils.getDigitHexStr(Integer.parseInt(alarmZoneBean.getId()), 2);
                                // The two strings are joined and parsed as hexadecimal. If they
                                // are "01" and "0A", the joined "010A" parses to 266, with the
                                // area in the high byte and the zone in the low byte.
                                int areazone_id = Integer.parseInt(str_areaid + str_zoneid, 16);
                                item.setAlarmAreaName(alarmAreaBean.getName());
                                item.setAlarmZoneName(alarmZoneBean.getName());
                                item.setVal(areazone_id + "");
                                mDeviceIBean = item;
                            }
                        }
                    }
                    if (mDeviceIBean != null) {

                        if (isShowLogic) {
                            // The logic value is written only when the logic picker was shown, and
                            // it is either 1 or 2.
                            mDeviceIBean.setLinkageLogic(mLogicPicker.getValue());
                        }
                        mListener.select(mDeviceIBean);
                        cancel();
                    }
                }
                break;
        }
    }
}
