/*
 * Builds a centered dialog that edits one DeviceIBean's scene delay and, when asked, its linkage
 * logic, using wheel pickers, and writes the picks back into that same bean. The constructor
 * inflates the layout and hides the left, middle and right pickers. It shows the delay picker and
 * logic picker according to its flags and preselects both from the bean. The delay choice is
 * tracked through onValueChange as an index into mDelayList, while the logic value is read
 * straight from its picker on confirm. Confirm writes the values, hands the bean to PickerListener
 * and always closes the dialog; the chainable setters only restyle the inflated views.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.NumberPicker;
import com.smarthome.aoogee.app.utils.DipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PickerSceneSelectDeviceIBean implements NumberPicker.OnValueChangeListener, View.OnClickListener {


    private Map<String, List<DeviceIBean>> mMapData;
    private  LinearLayout llWindow;
    private  TextView tvCancel, tvConfirm;
    private  View lineLandScape, linePortrait;
    private  NumberPicker mLeftPicker;
    private  NumberPicker mMidPicker;
    private  NumberPicker mRightPicker;
    private  NumberPicker mDelayPicker;
    private  NumberPicker mLogicPicker;
    private Context mContext;
    private  AlertDialog mDialog;
    private  LayoutInflater inflater;
    private  View mView_dialog;
    private DeviceIBean selectedScene;
    private final List<FloorBean> mLeftList = new ArrayList<>();
    private final List<ZoneBean> mMidList = new ArrayList<>();
    private final List<DeviceIBean> mRightList = new ArrayList<>();
    /**
     * Index i here equals delay picker value i, because the picker's range is set to 0..size-1
     * over this list.
     */
    private final List<DelayBean> mDelayList = new ArrayList<>();
    private PickerListener mListener;
    private boolean mIsRangeSet;
    private final int mSelLeftPosition = 0;
    private final int mSelMidPosition = 0;
    private final int mSelRightPosition = 0;
    /**
     * Starts at 0, so a bean delay that matches no list entry (for example 250) preselects the
     * first entry, 0 ms.
     */
    private int mSelExcutionTimePosition=0;
    private final boolean isShowLogic;
    /**
     * The bean is edited in place on confirm and the same object is passed to the listener, so
     * callers see the change in their own reference.
     */
    private final DeviceIBean mDeviceIBean;
    private String[] mRightArr;

    /**
     * Called once per confirm, after the delay and logic values have been written into the bean.
     */
    public interface PickerListener {
        void select(DeviceIBean rightSelDev);
    }


    /**
     * Delegates all view setup to the four-argument constructor, then stores the listener; logic
     * selection stays hidden.
     */
    public PickerSceneSelectDeviceIBean(Context context, boolean isShowDelay, DeviceIBean deviceIBean, PickerListener listener) {
        this(context, isShowDelay,deviceIBean,false);
        this.mListener = listener;
    }

    public PickerSceneSelectDeviceIBean(Context context, boolean isShowDelay, DeviceIBean deviceIBean, boolean isShowLogic, PickerListener listener) {
        this(context, isShowDelay,deviceIBean,isShowLogic);
        this.mListener = listener;
    }



    /**
     * Leaves mListener null, so setListener must be called before confirm or the select call
     * throws, is caught, and the dialog just closes.
     */
    public PickerSceneSelectDeviceIBean(Context context, boolean isShowDelay,DeviceIBean deviceIBean ) {
        this(context, isShowDelay,deviceIBean,false);
    }


    public PickerSceneSelectDeviceIBean(Context context, boolean isShowDelay,DeviceIBean deviceIBean,boolean isShowLogic) {
        this.mContext = context;
        this.mDeviceIBean=deviceIBean;
        this.isShowLogic= isShowLogic;
        inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view is later given to the dialog window as its
        // whole content in show().
        mView_dialog = inflater.inflate(R.layout.dialog_scene_value_select, null);
        llWindow = mView_dialog.findViewById(R.id.ll_window);
        lineLandScape = mView_dialog.findViewById(R.id.v_line_landscape);
        linePortrait = mView_dialog.findViewById(R.id.v_line_portrait);
        mLogicPicker = mView_dialog.findViewById(R.id.logicPicker);
        mLeftPicker = mView_dialog.findViewById(R.id.leftPicker);
        // These three pickers are hidden here and nothing in this class shows or fills them again;
        // only delay and logic are user-facing.
        mLeftPicker.setVisibility(View.GONE);
        mMidPicker = mView_dialog.findViewById(R.id.midPicker);
        mMidPicker.setVisibility(View.GONE);
        mRightPicker = mView_dialog.findViewById(R.id.rightPicker);
        mRightPicker.setVisibility(View.GONE);
        mDelayPicker = mView_dialog.findViewById(R.id.delayPicker);
        mLeftPicker.setOnValueChangedListener(this);
        mMidPicker.setOnValueChangedListener(this);
        mRightPicker.setOnValueChangedListener(this);
        mDelayPicker.setOnValueChangedListener(this);
        if (isShowDelay)
            mDelayPicker.setVisibility(View.VISIBLE);
        else
            mDelayPicker.setVisibility(View.GONE);
        tvCancel = mView_dialog.findViewById(R.id.dialog_cancle_btn);
        tvCancel.setOnClickListener(this);
        tvConfirm = (TextView) mView_dialog.findViewById(R.id.dialog_confirm_btn);
        tvConfirm.setOnClickListener(this);
        // The dialog is created empty; its content view is attached only in show(), after the
        // window exists.
        mDialog = new AlertDialog.Builder(context, R.style.TransDialog).create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);


        if(isShowLogic) {
            // Default of 1 selects the first label; if reading the bean's logic throws
            // NullPointerException the default is kept.
            int sel = 1;
            try {
                sel= deviceIBean.getLinkageLogic();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            String[] item_arr = new String[]{"满足", "不满足"};
            mLogicPicker.setVisibility(View.VISIBLE);
            // Values 1 and 2 map to the two displayed labels in order, so the stored linkage logic
            // is 1 or 2, never 0.
            mLogicPicker.setMaxValue(2);
            mLogicPicker.setMinValue(1);
            mLogicPicker.setDisplayedValues(item_arr);
            mLogicPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mLogicPicker.setValue(sel);
        } else {
            mLogicPicker.setVisibility(View.GONE);
        }

        // Must run after mDelayPicker is found and mDeviceIBean is set, since it fills the picker
        // and reads the bean's delay.
        initExecutionTiemData();
    }

    /**
     * Takes a resource id, not a color int, because it goes through setBackgroundResource on both
     * divider lines.
     */
    public PickerSceneSelectDeviceIBean setLineColor(int color) {
        lineLandScape.setBackgroundResource(color);
        linePortrait.setBackgroundResource(color);
        return this;
    }

    public PickerSceneSelectDeviceIBean setBackgroundDrawableRes(int drawable) {
        this.llWindow.setBackgroundResource(drawable);
        return this;
    }

    /**
     * Resolves the color resource once and applies it to the left, middle and right pickers.
     */
    public PickerSceneSelectDeviceIBean setTextColor(int color) {
        int newColor = mContext.getResources().getColor(color);
        this.mLeftPicker.setTextColor(newColor);
        this.mMidPicker.setTextColor(newColor);
        this.mRightPicker.setTextColor(newColor);
        return this;
    }

    public PickerSceneSelectDeviceIBean setPickerDriver(int drawable) {
        Drawable driverColor = mContext.getResources().getDrawable(drawable);

        this.mLeftPicker.setDriverColor(driverColor);
        this.mMidPicker.setDriverColor(driverColor);
        this.mRightPicker.setDriverColor(driverColor);

        return this;
    }

    /**
     * Returns this so it can be chained with the other setters, for example before show().
     */
    public PickerSceneSelectDeviceIBean setListener(PickerListener listener) {
        this.mListener = listener;
        return this;
    }

    public PickerSceneSelectDeviceIBean setCancelText(String text) {
        this.tvCancel.setText(text);
        return this;
    }

    public PickerSceneSelectDeviceIBean setCancelTextColor(int color) {
        this.tvCancel.setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    public PickerSceneSelectDeviceIBean setConfirmText(String text) {
        this.tvConfirm.setText(text);
        return this;
    }

    public PickerSceneSelectDeviceIBean setConfirmTextColor(int color) {
        this.tvConfirm.setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    /**
     * Builds 130 entries: eleven fixed ones from 0 to 900 ms, then 1 to 119 seconds, and
     * preselects the one equal to the bean's delay.
     */
    private void initExecutionTiemData() {
        mDelayList.clear();
        mDelayList.add(new DelayBean(0, "立即"));
        mDelayList.add(new DelayBean(50, "50ms"));
        mDelayList.add(new DelayBean(100, "100ms"));
        mDelayList.add(new DelayBean(200, "200ms"));
        mDelayList.add(new DelayBean(300, "300ms"));
        mDelayList.add(new DelayBean(400, "400ms"));
        mDelayList.add(new DelayBean(500, "500ms"));
        mDelayList.add(new DelayBean(600, "600ms"));
        mDelayList.add(new DelayBean(700, "700ms"));
        mDelayList.add(new DelayBean(800, "800ms"));
        mDelayList.add(new DelayBean(900, "900ms"));
        // A delay of i seconds lands at index 10 + i, so 2000 ms is index 12 and 119000 ms is
        // index 129.
        for (int i = 1; i < 120; i++) {
            mDelayList.add(new DelayBean(i*1000, i + "秒"));
        }

        String[] item_arr = new String[mDelayList.size()];
        for (int i = 0; i < mDelayList.size(); i++) {
            item_arr[i] = "" + mDelayList.get(i).name;
            // Values are unique, so at most one entry matches; a delay not in the table keeps
            // position 0.
            if (mDeviceIBean.getDelay()==mDelayList.get(i).val) {
                mSelExcutionTimePosition=i;
            }
        }

        // Min must stay 0 so picker values line up with list indices used in onClick.
        mDelayPicker.setMinValue(0);
        mDelayPicker.setMaxValue(item_arr.length - 1);
        mDelayPicker.setDisplayedValues(item_arr);
        mDelayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mDelayPicker.setValue(mSelExcutionTimePosition);

    }

    /**
     * Pairs a delay in milliseconds (val) with the label shown in the picker (name).
     */
    class DelayBean {
        int val;
        String name;
        public DelayBean(int val, String name) {
            this.val = val;
            this.name = name;
        }
    }

    public void show() {
        // Skips everything when already showing, so repeated calls do not re-apply layout or
        // content.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Attributes are changed after show() so the window already exists; width is screen
            // width minus 20 dp, for example 1080 px minus 60 px at 3x density gives 1020 px.
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.horizontalMargin = 0f;
            lp.width = display.getWidth()- DipUtil.dip2px(mContext,20); //以要设置的宽度为准
            mDialog.getWindow().setAttributes(lp);


            // Content is set here rather than through the builder, so the inflated view only
            // appears once show() has run.
            Window window = mDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.popMenuAnimation);
            window.setContentView(mView_dialog);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
        // Only the delay picker's value is tracked; the logic picker is not registered and is read
        // directly on confirm.
        if (picker.getId() == R.id.delayPicker) {
            mSelExcutionTimePosition = newVal;
        }
    }

    public void cancel() {
        // Guarded so calling it when the dialog is closed is a no-op; onClick's finally relies on
        // this.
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
                try {
                    // The delay is written only when the delay picker was made visible by the
                    // constructor flag, leaving the bean's delay untouched otherwise.
                    if (mDelayPicker.getVisibility() == View.VISIBLE) {
                        mDeviceIBean.setDelay(mDelayList.get(mSelExcutionTimePosition).val);
                    }

                    if(isShowLogic) {
                        mDeviceIBean.setLinkageLogic(mLogicPicker.getValue());
                    }
                    // A NullPointerException here, such as from a missing listener, is caught and
                    // printed instead of propagating.
                    mListener.select(mDeviceIBean);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the write or callback failed, so confirm always closes
                    // the dialog.
                    cancel();
                }
                break;

        }
    }
}
