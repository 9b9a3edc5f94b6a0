/*
 * Shows a full-width dialog for picking a condition on one sensor attribute. It has an optional
 * satisfied/not-satisfied logic wheel, an attribute wheel and one or two value wheels. The
 * constructor inflates and wires the views, then initData groups the command's attributes by oid
 * and fills the attribute wheel. initRightData then builds the value wheels from the chosen
 * attribute's dtype and restores its stored value. onValueChange and onClick share the three
 * selection index fields. Choosing another attribute rebuilds the value wheels; confirming writes
 * val, and the logic value if shown, into mDeviceIBean and hands it to PickerListener.select.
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

import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.NumberPicker;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the value-change listener for the three data wheels and as the click listener for both
 * dialog buttons, so each callback dispatches on the view id.
 */
public class PickerSensorDeviceSelectCmdOpt implements NumberPicker.OnValueChangeListener, View.OnClickListener {

    private final Context mContext;
    private final LayoutInflater inflater;

    private final DeviceViewBean mDeviceViewBean;
    private final DeviceCmdBean mDeviceCmdBean;

    /**
     * Holds one entry per distinct oid, the first attribute seen with that oid, in input order;
     * its indexes match the attribute wheel's values.
     */
    private final List<DeviceIBean> mLeftList = new ArrayList<>();

    private DeviceIBean mDeviceIBean;
    /**
     * Maps each oid to every attribute in the command list that has that oid, in input order.
     */
    private Map<String, List<DeviceIBean>> mMapData;
    /**
     * Holds the decimal strings from the range minimum to maximum; mRightArr is filled with the
     * same strings, so an index means the same number on both value wheels.
     */
    private String[] mMidArr;
    private String[] mRightArr;

    private final NumberPicker mLogicPicker;
    private final NumberPicker mLeftPicker;
    private final NumberPicker mMidPicker;
    private final NumberPicker mRightPicker;

    private final View mView_dialog;
    private final AlertDialog mDialog;
    private final PickerListener mListener;
    private final boolean isShowLogic;
    /**
     * These are wheel indexes starting at 0, not the numbers shown; onClick reads them to look up
     * mLeftList, mMidArr and mRightArr.
     */
    private int mSelLeftPosition = 0;
    private int mSelMidPosition = 0;
    private int mSelRightPosition = 0;


    /**
     * Every view and the dialog are set up before initData runs, because initData and
     * initRightData configure the wheels found here.
     */
    public PickerSensorDeviceSelectCmdOpt(Context context, DeviceViewBean deviceViewBean, boolean showLogic, PickerListener listener) {
        super();
        mContext = context;
        this.mDeviceViewBean = deviceViewBean;
        mDeviceCmdBean = deviceViewBean.getDeviceCmdBean();
        mListener = listener;
        this.isShowLogic = showLogic;

        inflater = LayoutInflater.from(context);
        mView_dialog = inflater.inflate(R.layout.dialog_device_value_select, null);
        mLogicPicker = mView_dialog.findViewById(R.id.logicPicker);
        mLeftPicker = mView_dialog.findViewById(R.id.leftPicker);
        mMidPicker = mView_dialog.findViewById(R.id.midPicker);
        mRightPicker = mView_dialog.findViewById(R.id.rightPicker);
        mLeftPicker.setOnValueChangedListener(this);
        mMidPicker.setOnValueChangedListener(this);
        mRightPicker.setOnValueChangedListener(this);
        mView_dialog.findViewById(R.id.dialog_cancle_btn).setOnClickListener(this);
        mView_dialog.findViewById(R.id.dialog_confirm_btn).setOnClickListener(this);

        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        if (showLogic) {
            int linkageLogic;
            // If there is no current attribute, the NullPointerException is caught and the logic
            // wheel starts at 1, the first label.
            try {
                linkageLogic = deviceViewBean.getCurrentOptDeviceIBean().getLinkageLogic();
            } catch (NullPointerException e) {
                e.printStackTrace();
                linkageLogic = 1;
            }
            String[] arr = new String[]{"满足", "不满足"};

            mLogicPicker.setVisibility(View.VISIBLE);
            // The wheel runs from 1 to 2, so value 1 shows arr[0] and value 2 shows arr[1]; that
            // raw 1 or 2 is what confirm stores as linkage logic.
            mLogicPicker.setMaxValue(2);
            mLogicPicker.setMinValue(1);
            mLogicPicker.setDisplayedValues(arr);
            mLogicPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mLogicPicker.setValue(linkageLogic);
        } else {
            mLogicPicker.setVisibility(View.GONE);
        }

        initData();
    }


    /**
     * 初始化范围选择器
     */
    private void initData() {
        mSelLeftPosition = 0;

        mMapData = new HashMap<>();

        // Both an attribute's first and later occurrences go into its oid group, but only the
        // first occurrence becomes an attribute wheel entry.
        for (DeviceIBean deviceIBean : mDeviceCmdBean.getmDeviceIList()) {
            List<DeviceIBean> temp = mMapData.get(deviceIBean.getOid());
            if (temp == null) {
                mLeftList.add(deviceIBean);
                temp = new ArrayList<>();
                temp.add(deviceIBean);
                mMapData.put(deviceIBean.getOid(), temp);
            } else {
                temp.add(deviceIBean);
                mMapData.put(deviceIBean.getOid(), temp);
            }
        }

        int length = mLeftList.size();
        String[] left_arr = new String[length];
        int selectLeft = 0;
        boolean isShowCache = false;
        // mLeftList has one entry per oid, so at most one index matches the current attribute's
        // oid. isShowCache records the match, and only then is a stored value restored.
        for (int i = 0; i < mLeftList.size(); i++) {
            left_arr[i] = mLeftList.get(i).getOname();

            try {
                if (mLeftList.get(i).getOid().equals(mDeviceViewBean.getCurrentOptDeviceIBean().getOid())) {
                    mSelLeftPosition = i;
                    selectLeft = i;
                    isShowCache = true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                mSelLeftPosition = 0;
                selectLeft = 0;
            }
        }

        if (length > 0) {
            mLeftPicker.setMaxValue(length - 1);
            mLeftPicker.setMinValue(0);
            mLeftPicker.setDisplayedValues(left_arr);
            mLeftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mLeftPicker.setValue(selectLeft);
        } else {
            // With no attribute there is nothing for the value wheels; confirm then prompts.
            mLeftPicker.setVisibility(View.INVISIBLE);
            return;
        }

        initRightData(isShowCache);
    }

    private void initRightData(boolean isShowCache) {
        int minVal = 0;
        int maxVal = 0;
        // The object kept here comes from CommonUtils.deepCopy applied to the first attribute of
        // the selected oid group; onClick edits this object and passes it to the listener.
        mDeviceIBean = CommonUtils.deepCopy(mMapData.get(mLeftList.get(mSelLeftPosition).getOid()).get(0));
        String dtype = mLeftList.get(mSelLeftPosition).getDtype();
        // dtype "2" gives the range 0 to 1, and dtype "3" reads the range from the attribute's
        // val. Any other dtype leaves 0 to 0, so the wheel offers only "0".
        switch (dtype) {
            case "2":
                minVal = 0;
                maxVal = 1;
                break;
            case "3":
                String[] strNums = new String[2];
                String val = mLeftList.get(mSelLeftPosition).getVal();
                // For dtype "3", val must hold two integers joined by SEPARATOR_TO_CN or
                // SEPARATOR_TO_EN. For example, "16", a separator and "30" give minVal 16 and
                // maxVal 30.
                if (val.contains(AppConfig.SEPARATOR_TO_CN)) {
                    strNums = val.split(AppConfig.SEPARATOR_TO_CN);
                }else if (val.contains(AppConfig.SEPARATOR_TO_EN)){
                    strNums = val.split(AppConfig.SEPARATOR_TO_EN);
                }
                minVal = Integer.parseInt(strNums[0]);

                maxVal = Integer.parseInt(strNums[1]);
                break;
        }

        // With 16 to 30 this makes 15 entries, "16" to "30"; dtype "2" gives "0" and "1", and
        // other dtypes give the single entry "0".
        mMidArr = new String[maxVal - minVal + 1];
        mRightArr = new String[maxVal - minVal + 1];
        for (int i = 0; i < (maxVal - minVal + 1); i++) {
            mMidArr[i] = (i + minVal) + "";
            mRightArr[i] = (i + minVal) + "";
        }

        if (mMidArr.length > 0) {
            mMidPicker.setMaxValue(mMidArr.length - 1);
            mMidPicker.setMinValue(0);
            mMidPicker.setVisibility(View.VISIBLE);
            mMidPicker.setDisplayedValues(mMidArr);
            mMidPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }

        if (mRightArr.length > 0) {
            // The right wheel uses mMidArr for its bounds and labels, which hold the same strings
            // as mRightArr.
            mRightPicker.setMaxValue(mMidArr.length - 1);
            mRightPicker.setMinValue(0);
            mRightPicker.setVisibility(View.VISIBLE);
            mRightPicker.setDisplayedValues(mMidArr);
            mRightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }

        int midValue = 0;
        int rightValue = 0;
        // Stored values are restored only for the attribute that is currently chosen. In any other
        // case both wheels aim at 0, which matches only when 0 lies in the range.
        if (isShowCache) {
            switch (dtype) {
                case "2":
                    try {
                        String storedVal = mDeviceViewBean.getCurrentOptDeviceIBean().getVal();
                        // A dtype "2" value can be stored as a bracketed pair split by
                        // SEPARATOR_DOTE, or as one number used for both wheels.
                        if (storedVal.contains(AppConfig.SEPARATOR_MIDDLE_BRACKETS_L) || storedVal.contains(AppConfig.SEPARATOR_MIDDLE_BRACKETS_R)) {
                            storedVal = storedVal.replace(AppConfig.SEPARATOR_MIDDLE_BRACKETS_L, "");
                            storedVal = storedVal.replace(AppConfig.SEPARATOR_MIDDLE_BRACKETS_R, "");
                            midValue = Integer.parseInt(storedVal.split(AppConfig.SEPARATOR_DOTE)[0]);
                            rightValue = Integer.parseInt(storedVal.split(AppConfig.SEPARATOR_DOTE)[1]);
                        } else {
                            midValue = Integer.parseInt(storedVal);
                            rightValue = midValue;
                        }
                    } catch (NullPointerException | NumberFormatException e) {
                        e.printStackTrace();
                        midValue = 0;
                        rightValue = 0;
                    }
                    break;
                case "6":
                    try {
                        midValue = Integer.parseInt(mDeviceViewBean.getCurrentOptDeviceIBean().getVal());
                        rightValue = midValue;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        midValue = 0;
                        rightValue = 0;
                    }
                    break;
                case "3":
                    try {
                        String storedVal = mDeviceViewBean.getCurrentOptDeviceIBean().getVal();
                        if (storedVal.contains(AppConfig.SEPARATOR_TO_CN) || storedVal.contains(AppConfig.SEPARATOR_TO_EN)) {
                            // The Chinese separator is turned into the English one so that one
                            // split handles both forms.
                            storedVal = storedVal.replace(AppConfig.SEPARATOR_TO_CN, AppConfig.SEPARATOR_TO_EN);
                            storedVal = storedVal.split(AppConfig.SEPARATOR_TO_EN)[0];
                            midValue = Integer.parseInt(storedVal);

                            // The original val is read again because storedVal was cut down to its
                            // first half above.
                            storedVal = mDeviceViewBean.getCurrentOptDeviceIBean().getVal();
                            storedVal = storedVal.replace(AppConfig.SEPARATOR_TO_CN, AppConfig.SEPARATOR_TO_EN);
                            storedVal = storedVal.split(AppConfig.SEPARATOR_TO_EN)[1];
                            rightValue = Integer.parseInt(storedVal);
                        } else if (storedVal.contains(AppConfig.SEPARATOR_MIDDLE_BRACKETS_L) || storedVal.contains(AppConfig.SEPARATOR_MIDDLE_BRACKETS_R)) {
                            storedVal = storedVal.replace(AppConfig.SEPARATOR_MIDDLE_BRACKETS_L, "");
                            storedVal = storedVal.replace(AppConfig.SEPARATOR_MIDDLE_BRACKETS_R, "");
                            midValue = Integer.parseInt(storedVal.split(AppConfig.SEPARATOR_DOTE)[0]);
                            rightValue = Integer.parseInt(storedVal.split(AppConfig.SEPARATOR_DOTE)[1]);
                        }else {
                            midValue = 0;
                            rightValue = 0;
                        }
                    } catch (NullPointerException | NumberFormatException e) {
                        e.printStackTrace();
                        midValue = 0;
                        rightValue = 0;
                    }
                    break;
            }
        }

        // Positions are found by string match. If a value is not in the range, the index keeps its
        // previous value: 0 after an attribute change, and also 0 on first build. For example,
        // range 16 to 30 with stored 18 and 25 gives indexes 2 and 9.
        for (int i = 0; i < mMidArr.length; i++) {
            if (mMidArr[i].equals(String.valueOf(midValue))) {
                mSelMidPosition = i;
            }

            if (mRightArr[i].equals(String.valueOf(rightValue))) {
                mSelRightPosition = i;
            }
        }
        mMidPicker.setValue(mSelMidPosition);

        mRightPicker.setValue(mSelRightPosition);

        // The right wheel is used only for range attributes (dtype "3"). Other types pick a single
        // value with the middle wheel alone.
        if (!"3".equals(mLeftList.get(mSelLeftPosition).getDtype())) {
            mRightPicker.setVisibility(View.INVISIBLE);
        } else {
            mRightPicker.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        // The dialog is shown first, then its window is given the display's width, its gravity,
        // its animation and the inflated layout as content.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();

            WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();
            android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
            p.horizontalMargin = 0;
            p.width = d.getWidth();
            mDialog.getWindow().setAttributes(p);

            Window window = mDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.popMenuAnimation);
            window.setContentView(mView_dialog);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
        switch (picker.getId()) {
            // The value indexes are reset to 0 before the rebuild, so a new attribute with no
            // matching stored value starts at the first entry of its range.
            case R.id.leftPicker:
                mSelLeftPosition = newVal;
                mSelMidPosition = 0;
                mSelRightPosition = 0;

                boolean isShowCache = false;
                try {
                    // A null current attribute leaves isShowCache false, so the new value wheels
                    // are not filled from stored data.
                    isShowCache = mLeftList.get(newVal).getOid().equals(mDeviceViewBean.getCurrentOptDeviceIBean().getOid());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                initRightData(isShowCache);
                break;
            case R.id.midPicker:
                mSelMidPosition = newVal;
                break;
            case R.id.rightPicker:
                mSelRightPosition = newVal;
                break;
        }
    }

    public void cancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancle_btn:
                cancel();
                break;
            case R.id.dialog_confirm_btn:
                // With no attributes, confirm only shows a prompt and leaves the dialog open.
                if (mLeftList == null || mLeftList.isEmpty()) {
                    Toast.makeText(mContext, "请选择设备属性", Toast.LENGTH_SHORT).show();
                    return;
                }

                // In a range the middle wheel gives the minimum and the right wheel gives the
                // maximum.
                boolean is_range = "3".equals(mLeftList.get(mSelLeftPosition).getDtype());
                if (is_range) {
                    String min = mMidArr[mSelMidPosition];
                    String max = mRightArr[mSelRightPosition];
                    if (!StringUtils.isEmpty(min) || !StringUtils.isEmpty(max)) {
                        // Choosing a maximum below the minimum shows a toast and returns before
                        // cancel(), so the dialog stays open for correction.
                        if (Integer.parseInt(max) < Integer.parseInt(min)) {
                            BdToastUtil.show("范围选择有误, 应该前小后大");
                            return;
                        }

                        // This writes the same bracketed form that initRightData parses back. For
                        // example, 18 and 25 become SEPARATOR_MIDDLE_BRACKETS_L + "18" +
                        // SEPARATOR_DOTE + "25" + SEPARATOR_MIDDLE_BRACKETS_R.
                        mDeviceIBean.setVal(AppConfig.SEPARATOR_MIDDLE_BRACKETS_L + min + AppConfig.SEPARATOR_DOTE + max + AppConfig.SEPARATOR_MIDDLE_BRACKETS_R);

                        if (isShowLogic) {
                            mDeviceIBean.setLinkageLogic(mLogicPicker.getValue());
                        }

                        mListener.select(mDeviceIBean);
                    }
                } else {
                    // Outside a range the single shown number is stored as the value, for example
                    // "1" for a dtype "2" attribute.
                    mDeviceIBean.setVal(mMidArr[mSelMidPosition]);
                    if (isShowLogic) {
                        mDeviceIBean.setLinkageLogic(mLogicPicker.getValue());
                    }
                    mListener.select(mDeviceIBean);
                }
                // The dialog closes after the listener has been called.
                cancel();
                break;
        }
    }

    /**
     * Called once per successful confirm with the attribute object that was edited, carrying the
     * chosen val and, when the logic wheel is shown, a linkage logic of 1 or 2.
     */
    public interface PickerListener {
        void select(DeviceIBean dbIBean);
    }
}
