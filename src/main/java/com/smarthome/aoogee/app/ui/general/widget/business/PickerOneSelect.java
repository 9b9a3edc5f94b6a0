/*
 * Shows a one-wheel dialog listing the names of the PickerData items passed in, and returns the
 * chosen item through PickerListener. Scrolling the wheel updates the selected index. Confirm
 * hands mLeftList at that index to the listener and closes the dialog, and cancel only closes it.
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

/***
 * 单列选择器
 */
public class PickerOneSelect implements NumberPicker.OnValueChangeListener,
		android.view.View.OnClickListener {

	private Context mContext;
	private AlertDialog mDialog;
	private View mView_dialog;

	private NumberPicker mLeftPicker;

	private LayoutInflater inflater;

	/** 左边数据集 **/
	private List<PickerData> mLeftList = new ArrayList<PickerData>();

	private PickerListener mListener;
	/**
	 * Starts at 0, matching the wheel, which is never given an explicit value.
	 */
	private int mSelLeftPosition = 0;

	public PickerOneSelect(Context context, List<PickerData> leftList,
			final PickerListener listener) {
		mContext = context;

		// The list is stored as passed; initData reads it once, so later changes to it are not
		// shown on the wheel.
		mLeftList = leftList;
		mListener = listener;

		inflater = LayoutInflater.from(context);
		mView_dialog = inflater.inflate(R.layout.dialog_picker, null);

		mLeftPicker = mView_dialog.findViewById(R.id.leftPicker);
		NumberPicker mRightPicker = (NumberPicker) mView_dialog
				.findViewById(R.id.rightPicker);

		mLeftPicker.setOnValueChangedListener(this);

		// The shared layout has a second wheel, which this single-column picker hides.
		mRightPicker.setVisibility(View.GONE);

		mView_dialog.findViewById(R.id.dialog_cancle_btn).setOnClickListener(
				this);
		mView_dialog.findViewById(R.id.dialog_confirm_btn).setOnClickListener(
				this);
		// Built with the default dialog theme; touching outside or pressing back dismisses it.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		initData();
	}

	/**
	 * 选择回调
	 */
	public interface PickerListener {

		/**
		 * @param data 选中的数据
		 */
		public void select(PickerData data);
	}

	private void initData() {
		mSelLeftPosition = 0;
		String[] leftArr = new String[mLeftList.size()];
		for (int i = 0; i < mLeftList.size(); i++) {
			leftArr[i] = mLeftList.get(i).getName();
		}

		if (leftArr.length > 0) {
			mLeftPicker.setMaxValue(leftArr.length - 1);
			mLeftPicker.setMinValue(0);
			mLeftPicker.setDisplayedValues(leftArr);
			mLeftPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		} else {
			// With no items the wheel is hidden, and confirm shows a toast instead of calling the
			// listener.
			mLeftPicker.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 宽度铺满屏幕
	 */
	public void show() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();

			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay();

			WindowManager.LayoutParams l = mDialog.getWindow().getAttributes();
			l.horizontalMargin = (float) 0.0; // 设置水平外间距
			// The dialog spans the full screen width, unlike the device picker's 20dp inset.
			l.width = WindowManager.LayoutParams.MATCH_PARENT;

			mDialog.getWindow().setAttributes(l);

			Window window = mDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.popMenuAnimation);
			window.setContentView(mView_dialog);
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal,
			EditText et) {
		switch (picker.getId()) {
		case R.id.leftPicker:
			mSelLeftPosition = newVal;
			break;
		}
	}

	public void cancel() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	/**
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 取消
		case R.id.dialog_cancle_btn:
			cancel();
			break;
		// 确定
		case R.id.dialog_confirm_btn:

			if (mLeftList == null || mLeftList.isEmpty()) {
				Toast.makeText(mContext, "请选择设备属性", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The listener passed to the constructor must be non-null; the selected item is passed
			// itself.
			mListener.select(mLeftList.get(mSelLeftPosition));
			cancel();
			break;
		}
	}

}
