/*
 * Shows a dialog with two wheels and hands the picked left and right PickerData items to the
 * listener. The left wheel lists the names of the given left items. With a map, the right wheel is
 * refilled from the map entry keyed by the selected left item's value each time the left wheel
 * moves. Without one, it shows the fixed right list. Wheel changes record indices, and the confirm
 * button maps them back to the items.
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
import android.widget.Toast;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.NumberPicker;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.PickerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PickerTwoSelect implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    private final Context mContext;
    private final AlertDialog mDialog;
    private final LayoutInflater inflater;
    private final NumberPicker mLeftPicker;
    private final NumberPicker mRightPicker;
    private final View mView_dialog;

    private final PickerListener mListener;
    /**
     * Right lists keyed by left item value; when null, the right list passed to the constructor
     * stays in use and must not be null.
     */
    private final Map<String, List<PickerData>> mRightMap;
    private List<PickerData> mLeftList = new ArrayList<>();
    private List<PickerData> mRightList = new ArrayList<>();
    private int mSelLeftPosition = 0;
    private int mSelRightPosition = 0;

    /**
     * Inflates the two-wheel layout, routes wheel changes and button clicks to this object, and
     * fills both wheels. mSelLeftPosition starts at 0, so the first right list comes from the
     * first left item. The left list must not be null, since initData() reads its size.
     */
    public PickerTwoSelect(Context context, List<PickerData> leftData,
                           List<PickerData> rightData, Map<String, List<PickerData>> rightMap,
                           PickerListener paramPickerListener) {
        mContext = context;
        mLeftList = leftData;
        mRightList = rightData;
        mRightMap = rightMap;
        mListener = paramPickerListener;
        inflater = LayoutInflater.from(mContext);
        mView_dialog = inflater.inflate(R.layout.dialog_picker, null);
        mLeftPicker = mView_dialog.findViewById(R.id.leftPicker);
        mRightPicker = mView_dialog.findViewById(R.id.rightPicker);

        mLeftPicker.setOnValueChangedListener(this);
        mRightPicker.setOnValueChangedListener(this);
        mView_dialog.findViewById(R.id.dialog_cancle_btn).setOnClickListener(this);
        mView_dialog.findViewById(R.id.dialog_confirm_btn).setOnClickListener(this);
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        initData();

    }


    /**
     * An empty left list hides the column but still goes on to build the right side. With a
     * non-null map, the right side is then left empty.
     */
    private void initData() {
        mSelLeftPosition = 0;
        String[] mDisPlayValues = new String[mLeftList.size()];
        for (int i = 0; i < mLeftList.size(); i++) {
            mDisPlayValues[i] = mLeftList.get(i).getName();
        }
        if (mDisPlayValues.length > 0) {
            mLeftPicker.setMaxValue(mDisPlayValues.length - 1);
            mLeftPicker.setMinValue(0);
            mLeftPicker.setDisplayedValues(mDisPlayValues);
            mLeftPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            mLeftPicker.setVisibility(View.INVISIBLE);
        }

        initRightData();
    }

    /**
     * When a map is given it must hold a list for every left value, because a missing key yields
     * null and the size() call below then throws.
     */
    private void initRightData() {
        if (mRightMap != null) {
            mRightList = mLeftList.isEmpty() ? new ArrayList<PickerData>()
                    : mRightMap.get(mLeftList.get(mSelLeftPosition).getValue());
        }
        String[] mDisPlayValues = new String[mRightList.size()];
        for (int i = 0; i < mRightList.size(); i++) {
            mDisPlayValues[i] = mRightList.get(i).getName();
        }
        if (mDisPlayValues.length > 0) {
            mRightPicker.setVisibility(View.VISIBLE);

            // The position returns to 0 before the range shrinks, so a longer previous list cannot
            // leave it past the new maximum; for example, index 4 of five items when switching to
            // a two-item list.
            mRightPicker.setValue(0);
            mRightPicker.setMinValue(0);
            // Displayed values are cleared before the max changes, so the range never exceeds
            // the array in use.
            mRightPicker.setDisplayedValues(null);
            mRightPicker.setMaxValue(mDisPlayValues.length - 1);
            mRightPicker.setDisplayedValues(mDisPlayValues);
            mRightPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            // An empty right list hides the wheel, and onClick then refuses to confirm.
            mRightPicker.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Stretches the window to full width, centers it, and sets its animation and the inflated
     * layout as content after show(); calling it while the dialog is showing does nothing.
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
     * A left change resets the right index to 0 and rebuilds the right wheel, so the stored right
     * index fits the newly loaded list.
     */
    @Override
    public void onValueChange(NumberPicker paramNumberPicker, int oldVal, int newVal, EditText editText) {
        switch (paramNumberPicker.getId()) {
            case R.id.leftPicker:
                mSelLeftPosition = newVal;
                mSelRightPosition = 0;
                initRightData();
                break;
            case R.id.rightPicker:
                mSelRightPosition = newVal;
                break;
            default:
                break;
        }
    }

    public void cancel() {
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
                // An empty left or right list is rejected.
                if (mLeftList == null || mLeftList.isEmpty() || mRightList.isEmpty()) {
                    Toast.makeText(mContext, "请选择设备属性", Toast.LENGTH_SHORT).show();
                    // Returns without closing, so the dialog stays open for another choice.
                    return;
                }
                // The listener must not be null here; both items come from the stored indices, and
                // the dialog closes only after the callback returns.
                mListener.select(mLeftList.get(mSelLeftPosition), mRightList.get(mSelRightPosition));
                cancel();
                break;

            default:
                break;
        }
    }


    /**
     * 数据返回接口
     */
    public interface PickerListener {
        /**
         * 回调数据
         */
        void select(PickerData leftPickerData, PickerData rightPickerData);
    }
}
