/*
 * Builds and shows a dialog for choosing one device attribute, its value and, optionally, a delay
 * and a linkage logic, each on its own NumberPicker wheel. initData groups the device's command
 * beans by oid so that each oid is one left-wheel entry. initRightData fills the value wheel for
 * the selected oid, either from the group's named choices or from a numeric range parsed from the
 * bean's xml value. initExecutionTiemData then fills the delay wheel. Wheel changes go through
 * onValueChange, which rebuilds the wheels to its right. Confirm copies the chosen bean's fields,
 * value, delay and logic into a new DeviceIBean and hands it to the PickerListener.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.NumberPicker;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 设备属性选择器：联动逻辑、属性、属性值、延迟时间
 */
public class PickerCommonDeviceSelectCmdOpt implements
		NumberPicker.OnValueChangeListener, android.view.View.OnClickListener {

	private Context mContext;
	private AlertDialog mDialog;
	private View mView_dialog;
	private LinearLayout llWindow;
	private View lineLandScape, linePortrait;
	private TextView tvCancel,tvConfirm;
	/**
	 * The logic wheel, the attribute wheel (left), the value wheel (mid) and the delay wheel
	 * (right).
	 */
	private NumberPicker mLeftPicker, mMidPicker, mRightPicker,mLogicPicker;

	private LayoutInflater inflater;

	/** 左边数据集 **/
	private final List<DeviceIBean> mLeftList = new ArrayList<DeviceIBean>();
	/** 中间数据集 **/
	private List<DeviceIBean> mMidList = new ArrayList<DeviceIBean>();
	/** 延迟时间集 **/
	private final List<DelayBean> mDelayList = new ArrayList<DelayBean>();
	/** 左边中间数据映射 **/
	private Map<String, List<DeviceIBean>> mMapData;

	private PickerListener mListener;
	/**
	 * Strings shown on the mid (value) wheel; null until initRightData builds them, and null again
	 * when no values could be built.
	 */
	private String[] mRightArr;
	/**是否是范围设置**/
	private boolean mIsRangeSet;
	/**
	 * Index into mLeftList for the attribute wheel.
	 */
	private int mSelLeftPosition = 0;
	/**
	 * mSelRightPosition indexes the named choices in mMidList, or mRightArr in range mode;
	 * mSelExcutionTimePosition indexes mDelayList.
	 */
	private int mSelRightPosition = 0, mSelExcutionTimePosition = 0;

	/**设备命令实体类**/
	private final DeviceCmdBean mDeviceCmdBean;
	
	/**
	 * Supplies etype, ctype, the command list and the bean being edited;
	 * getCurrentOptDeviceIBean() may be null, and then nothing is preselected.
	 */
	private final DeviceViewBean mDeviceViewBean;

	/**
	 * 选择回调
	 */
	public interface PickerListener {
		/**
		 * @param deviceIBean 选择的设备属性
		 */
		public void select(DeviceIBean deviceIBean);
	}

	/**
	 * No listener is stored here, so setListener must be called before the user confirms, because
	 * onClick calls mListener.select.
	 */
	public PickerCommonDeviceSelectCmdOpt(Context context, boolean IsShowExcutionTime,DeviceViewBean mDeviceViewBean) {
		this(context, IsShowExcutionTime, mDeviceViewBean,false);
	}
	public PickerCommonDeviceSelectCmdOpt(Context context, boolean IsShowExcutionTime,final DeviceViewBean mDeviceViewBean, final PickerListener listener) {
		this(context, IsShowExcutionTime, mDeviceViewBean,false);
		mListener = listener;
	}
	public PickerCommonDeviceSelectCmdOpt(Context context, boolean IsShowExcutionTime,final DeviceViewBean mDeviceViewBean,boolean isShowLogic, final PickerListener listener) {
		this(context, IsShowExcutionTime, mDeviceViewBean,isShowLogic);
		mListener = listener;
	}
	private final boolean isShowLogic;
	/**
	 * Every other constructor delegates here; it builds the whole UI and fills all wheels before
	 * returning.
	 */
	public PickerCommonDeviceSelectCmdOpt(Context context, boolean IsShowExcutionTime,final DeviceViewBean mDeviceViewBean,boolean isShowLogic) {
		mContext = context;
		this.mDeviceViewBean = mDeviceViewBean;
		this.mDeviceCmdBean = mDeviceViewBean.getDeviceCmdBean();
		this.isShowLogic =isShowLogic;
		
		inflater = LayoutInflater.from(context);
		mView_dialog = inflater.inflate(R.layout.dialog_device_value_select,
				null);

		llWindow = mView_dialog.findViewById(R.id.ll_window);
		lineLandScape = mView_dialog.findViewById(R.id.v_line_landscape);
		linePortrait = mView_dialog.findViewById(R.id.v_line_portrait);

		mLogicPicker = (NumberPicker) mView_dialog.findViewById(R.id.logicPicker);
		mLeftPicker = mView_dialog.findViewById(R.id.leftPicker);
		mMidPicker = (NumberPicker) mView_dialog.findViewById(R.id.midPicker);
		mRightPicker = (NumberPicker) mView_dialog
				.findViewById(R.id.rightPicker);

		// The logic wheel gets no listener; its value is read directly from the picker on confirm.
		mLeftPicker.setOnValueChangedListener(this);
		mMidPicker.setOnValueChangedListener(this);
		mRightPicker.setOnValueChangedListener(this);

		// etype is parsed as hex, so "14" gives 20 and hides the delay wheel; it is also hidden
		// when IsShowExcutionTime is false. Confirm sets a delay only when this wheel is visible.
		if(Integer.parseInt(mDeviceViewBean.getEtype(), 16) != 20&&IsShowExcutionTime){
			mRightPicker.setVisibility(View.VISIBLE);
		}else{
			mRightPicker.setVisibility(View.GONE);
		}

		tvCancel = mView_dialog.findViewById(R.id.dialog_cancle_btn);
		tvCancel.setOnClickListener(this);
		tvConfirm = (TextView) mView_dialog
				.findViewById(R.id.dialog_confirm_btn);
		tvConfirm.setOnClickListener(this);

		AlertDialog.Builder b  = new AlertDialog.Builder(mContext,R.style.TransDialog);
		mDialog = b.create();
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		/**显示联动逻辑**/
		if(isShowLogic){
			// Defaults to 1 ("满足") when there is no current bean and the call throws
			// NullPointerException.
			int linkageLogic = 1;
			try {
				linkageLogic = mDeviceViewBean.getCurrentOptDeviceIBean().getLinkageLogic();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			String[] logicArr = {"满足","不满足"};
			mLogicPicker.setVisibility(View.VISIBLE);
			// Wheel values 1 and 2 map to the two labels, and the raw value is what confirm stores
			// as the linkage logic.
			mLogicPicker.setMaxValue(2);
			mLogicPicker.setMinValue(1);
			mLogicPicker.setDisplayedValues(logicArr);
			mLogicPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mLogicPicker.setValue(linkageLogic);
		}else{
			mLogicPicker.setVisibility(View.GONE);
		}
		// Must run after all pickers are looked up, since it configures them and cascades into
		// initRightData and initExecutionTiemData.
		initData();
	}
	/**
	 * 修改分隔符背景颜色
	 */
	public PickerCommonDeviceSelectCmdOpt setLineColor(int color) {
		// color is a resource id passed to setBackgroundResource, not an ARGB value.
		lineLandScape.setBackgroundResource(color);
		linePortrait.setBackgroundResource(color);

		return this;
	}

	/**
	 * 设置背景
	 */
	public PickerCommonDeviceSelectCmdOpt setBackgroundDrawableRes(int drawable) {
		llWindow.setBackgroundResource(drawable);
		return this;
	}

	/**
	 * 设置文字颜色
	 */
	public PickerCommonDeviceSelectCmdOpt setTextColor(int color) {
		// The incoming resource id is resolved to an ARGB colour before being applied to the three
		// wheels.
		color = mContext.getResources().getColor(color);
		mLeftPicker.setTextColor(color);
		mMidPicker.setTextColor(color);
		mRightPicker.setTextColor(color);
		return this;
	}

	/**
	 * 设置滚轮分隔条
	 */
	public PickerCommonDeviceSelectCmdOpt setPickerDriver(int color) {
		// color is a drawable resource id used for the wheels' divider.
		final Drawable drawable = mContext.getResources().getDrawable(color);
		mLeftPicker.setDriverColor(drawable);
		mMidPicker.setDriverColor(drawable);
		mRightPicker.setDriverColor(drawable);
		return this;
	}

	public PickerCommonDeviceSelectCmdOpt setListener(PickerListener listener) {
		mListener = listener;
		return this;
	}

	public PickerCommonDeviceSelectCmdOpt setCancelText(String cancelText) {
		tvCancel.setText(cancelText);
		return this;
	}

	public PickerCommonDeviceSelectCmdOpt setCancelTextColor(int colorRid) {
		tvCancel.setTextColor(mContext.getResources().getColor(colorRid));
		return this;
	}

	public PickerCommonDeviceSelectCmdOpt setConfirmText(String confirmText) {
		tvConfirm.setText(confirmText);
		return this;
	}

	public PickerCommonDeviceSelectCmdOpt setConfirmTextColor(int colorRid) {
		tvConfirm.setTextColor(mContext.getResources().getColor(colorRid));
		return this;
	}

	private void initData() {
		mSelLeftPosition = 0;
		mMapData = new HashMap<String, List<DeviceIBean>>();
		List<DeviceIBean> deviceIList = mDeviceCmdBean.getmDeviceIList();
		DeviceIBean tempDeviceIBean;
		String key ;
		int etypeInt = Integer.parseInt(mDeviceViewBean.getEtype(), 16);
		// Groups the beans by oid in input order, and the first bean of each oid becomes the
		// left-wheel entry. Example: oids 1, 1, 2 give mLeftList = [first oid-1 bean, oid-2 bean],
		// and the map holds 1→2 beans and 2→1 bean.
		for (DeviceIBean mDeviceIBean : deviceIList) {

			List<DeviceIBean> list = mMapData.get(mDeviceIBean
					.getOid());
			key = String.format(
					"map_key_ibean_key_%1$s_%2$s_%3$s", mDeviceIBean
					.getEpid(), mDeviceIBean.getOid(), mDeviceIBean
					.getXmlVal());
			tempDeviceIBean = MyApplication.getInstance()
					.getDdeviceIBeanMap().get(key);
				if (list == null) {
					mLeftList.add(mDeviceIBean);

					list = new ArrayList<DeviceIBean>();
					list.add(mDeviceIBean);
					mMapData.put(mDeviceIBean.getOid(),
							list);
				} else {
					list.add(mDeviceIBean);
					mMapData.put(mDeviceIBean.getOid(),
							list);
				}
		}
		String[] leftArr = new String[mLeftList.size()];
		int selOid = 0;
		for (int i = 0; i < mLeftList.size(); i++) {
			// Shows getName when etype parses to 18 (hex "12"); otherwise it shows getOname.
			if(etypeInt==18){
				leftArr[i] = mLeftList.get(i).getName();
			}else{
				leftArr[i] = mLeftList.get(i).getOname();
			}
			// Preselects the left entry whose oid matches the edited bean. Without a current bean
			// the NullPointerException keeps index 0.
			try {
				if (mLeftList.get(i).getOid()
						.equals(mDeviceViewBean.getCurrentOptDeviceIBean().getOid())) {
					mSelLeftPosition = i;
					selOid = i;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				mSelLeftPosition = 0;
				selOid = 0;
			}
		}

		// With no attributes the wheel is hidden, and initRightData then hides the value wheel and
		// confirm refuses.
		if (leftArr.length > 0) {
			mLeftPicker.setMaxValue(leftArr.length - 1);
			mLeftPicker.setMinValue(0);
			mLeftPicker.setDisplayedValues(leftArr);
			mLeftPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mLeftPicker.setValue(selOid);// 设置当前值
		} else {
			mLeftPicker.setVisibility(View.INVISIBLE);
		}

		initRightData();
	}

	private void initRightData() {
		int selOid = 0;

		// Cleared so that values from a previously selected oid never survive a left-wheel change.
		mRightArr = null;
		if (mLeftList.isEmpty()) {
			mMidPicker.setVisibility(View.INVISIBLE);
			initExecutionTiemData();
			return;
		}
		DeviceIBean leftDeviceIBeanItem = mLeftList
				.get(mSelLeftPosition);
		// The whole group for the selected oid; choice mode indexes it, range mode uses only its
		// first bean.
		mMidList = mMapData.get(leftDeviceIBeanItem.getOid());
		/** 利用dtype判断是选择值还是范围 **/
		DeviceIBean deviceVals = mMapData
				.get(leftDeviceIBeanItem.getOid()).get(
						0);
		/** xmlval 范围类型 **/
		if (deviceVals.getDtype().equals("3")) {//范围类型
			// Dtype "3" marks a numeric range, and the values are generated from text instead of
			// coming from the group.
			DeviceIBean deviceIBean = deviceVals;
			mIsRangeSet = true;
			List<DeviceIBean> deviceIList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
			if (deviceIList != null && !deviceIList.isEmpty()) {
				/**获取节点值**/
				try {
					// Takes the first command bean with this oid as the source of the range text.
					for (int i = 0; i < deviceIList.size(); i++) {
						DeviceIBean deviceIBeanTemp = deviceIList
								.get(i);
						if (deviceIBeanTemp.getOid().equals(
								deviceIBean.getOid())) {
							deviceIBean = deviceIBeanTemp;
							break;
						}
					}
					// Takes the part after the first colon (the Chinese colon is checked first);
					// text without a colon is used whole.
					String vals = deviceIBean.getXmlVal();
					int xiaoMaoIndex = vals
							.indexOf(AppConfig.SEPARATOR_COLON_CN);
					int maoIndex = vals.indexOf(AppConfig.SEPARATOR_COLON_EN);
					int start = 0;
					int end = 0;

					if (xiaoMaoIndex >= 0) { // 中文冒号
						vals = vals.split(AppConfig.SEPARATOR_COLON_CN)[1];
					} else if (maoIndex >= 0) { // 英文冒号
						vals = vals.split(AppConfig.SEPARATOR_COLON_EN)[1];
					}
					if (vals.contains(AppConfig.SEPARATOR_TO_CN)
							|| vals.contains(AppConfig.SEPARATOR_TO_EN)) { // 范围设置
						String valArr[] = new String[2];
						if (vals.contains(AppConfig.SEPARATOR_TO_CN)) {
							valArr = vals.split(AppConfig.SEPARATOR_TO_CN);
						} else if (vals.contains(AppConfig.SEPARATOR_TO_EN)) {
							valArr = vals.split(AppConfig.SEPARATOR_TO_EN);
						}
						// Bounds are inclusive: start 10 and end 12 give ["10","11","12"].
						start = Integer.parseInt(valArr[0]);
						end = Integer.parseInt(valArr[1]);
						mRightArr = new String[end - start + 1];
						for (int k = 0; k < mRightArr.length; k++) {
							mRightArr[k] = k + start + "";
						}

						// 卡片类型24、30的节点3：在原始范围内每隔100取一个点
						if ("24".equals(mDeviceViewBean.getCtype())||"30".equals(mDeviceViewBean.getCtype())) {
							// For oid "3" the range is stepped by 100: start 0 and end 1000 give
							// 1000/100 − 0/100 + 1 = 11 entries, 0, 100 … 1000.
							if("3".equals(leftDeviceIBeanItem.getOid())) {
								mRightArr = new String[end / 100 - start / 100 + 1];
								for (int k = 0; k < mRightArr.length; k++) {
									mRightArr[k] = (100 * k + start) + "";
								}
							}
						}
					} 
					// 卡片类型2：固定为从16开始的15个温度值，带摄氏度符号
					if("2".equals(mDeviceViewBean.getCtype())){
						// Ctype "2" replaces any parsed range with 15 fixed values, "16℃" to
						// "30℃".
						mRightArr = new String[15];
						for (int k = 0; k < mRightArr.length; k++) {
							mRightArr[k] = (k + 16)+"℃";
						}
					}
				} catch (NumberFormatException e) { // 数值转型错误
					// mRightArr stays null, so the value wheel is hidden below.
					BdToastUtil.show("解析错误");
					e.printStackTrace();
				}
			}
		} else { // 选择类型
			// Choice mode shows each bean's name and preselects the one whose xml value equals the
			// edited bean's val.
			mIsRangeSet = false;
			mRightArr = new String[mMidList.size()];
			for (int i = 0; i < mMidList.size(); i++) {
				mRightArr[i] = mMidList.get(i).getName();
				try {
					if (mMidList.get(i).getXmlVal()
							.equals(mDeviceViewBean.getCurrentOptDeviceIBean()
									.getVal())) {
						mSelRightPosition = i;
						selOid = i;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					mSelRightPosition = 0;
					selOid = 0;
				}
			}
		}
		/** 编辑时定位到当前值 **/
		if (mRightArr != null && mDeviceViewBean.getCurrentOptDeviceIBean() != null
				&& mLeftList.get(mSelLeftPosition).getOid()
						.equals(mDeviceViewBean.getCurrentOptDeviceIBean().getOid())) {
			// When editing the same oid, a later match of the current val against the displayed
			// strings wins. In range mode this is the only preselection, so a val of "20" selects
			// index 4 of 16..30 only if the texts match exactly.
			DeviceIBean deviceIBean = mDeviceViewBean.getCurrentOptDeviceIBean();
			for (int i = 0; i < mRightArr.length; i++) {
				if (deviceIBean.getVal().equals(mRightArr[i])) {
					mSelRightPosition = i;
					selOid = i;
				}
			}
		}
		// The wheel is shown only when there is at least one value, and the min, max, labels and
		// current value are set together.
		if (mRightArr != null && mRightArr.length > 0) {
			mMidPicker.setVisibility(View.VISIBLE);
			mMidPicker.setMinValue(0);
			mMidPicker.setMaxValue(mRightArr.length - 1);
			mMidPicker.setDisplayedValues(mRightArr);
			mMidPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mMidPicker.setValue(selOid);// 设置当前值
		} else {
			mMidPicker.setVisibility(View.INVISIBLE);
		}

		// The delay wheel is rebuilt at the end of every value rebuild.
		initExecutionTiemData();
	}

	/**
	 * 初始化执行时间
	 */
	private void initExecutionTiemData() {
		// Cleared so that repeated calls do not append duplicates. The list totals 11 sub-second
		// entries plus 119 one-second steps, 130 entries.
		mDelayList.clear();
		mDelayList.add(new DelayBean(0, "立即"));// 立即执行
		mDelayList.add(new DelayBean(50, "50ms"));// 50ms
		mDelayList.add(new DelayBean(100, "100ms"));// 100ms
		mDelayList.add(new DelayBean(200, "200ms"));// 200ms
		mDelayList.add(new DelayBean(300, "300ms"));// 300ms
		mDelayList.add(new DelayBean(400, "400ms"));// 400ms
		mDelayList.add(new DelayBean(500, "500ms"));// 500ms
		mDelayList.add(new DelayBean(600, "600ms"));// 600ms
		mDelayList.add(new DelayBean(700, "700ms"));// 700ms
		mDelayList.add(new DelayBean(800, "800ms"));// 800ms
		mDelayList.add(new DelayBean(900, "900ms"));// 900ms
		for (int i = 1; i < 120; i++) {
			mDelayList.add(new DelayBean(i * 1000, i + "秒"));
		}

		/** 编辑时获取当前延迟时间 **/
		DeviceIBean deviceIBean = null;
		if (mDeviceViewBean.getCurrentOptDeviceIBean() != null) {
			deviceIBean = mDeviceViewBean.getCurrentOptDeviceIBean();
		}
		String[] delayArr = new String[mDelayList.size()];
		for (int i = 0; i < mDelayList.size(); i++) {
			delayArr[i] = mDelayList.get(i).name + "";
			// When editing, the entry whose millisecond value equals the bean's delay is
			// preselected; otherwise the last chosen index is kept.
			if (deviceIBean != null
					&& deviceIBean.getDelay() == mDelayList.get(i).val) {
				mSelExcutionTimePosition = i;
			}
		}

		mRightPicker.setMinValue(0);
		mRightPicker.setMaxValue(delayArr.length - 1);
		mRightPicker.setDisplayedValues(delayArr);
		mRightPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mRightPicker.setValue(mSelExcutionTimePosition);
	}

	/**
	 * Does nothing if the dialog is already showing. Window size and content are applied after
	 * show().
	 */
	public void show() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();

			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			Display d = wm.getDefaultDisplay(); // 获取屏幕宽度用

			WindowManager.LayoutParams l = mDialog.getWindow().getAttributes();
			l.horizontalMargin = (float) 0.0; // 设置水平外间距
			// Width is the screen width minus 20dp, so the centred dialog leaves a 10dp margin on
			// each side.
			l.width = d.getWidth() - DipUtil.dip2px(mContext, 20);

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
			// A new oid has a new value set, so the value index restarts at the first entry before
			// the rebuild.
			mSelRightPosition = 0;
			initRightData();
			break;
		case R.id.midPicker:
			mSelRightPosition = newVal;
			// Rebuilding resets the delay wheel to the edited bean's delay when one matches.
			initExecutionTiemData();
			break;
		case R.id.rightPicker:
			mSelExcutionTimePosition = newVal;
			break;
		}
	}

	public void cancel() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	/**
	 * 延迟时间项
	 */
	class DelayBean {
		/**
		 * val is the delay in milliseconds passed to setDelay; name is the wheel label.
		 */
		private final int val;
		private final String name;

		public DelayBean(int val, String name) {
			super();
			this.val = val;
			this.name = name;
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

			// Blocks confirm when the device offered no attributes.
			if (mLeftList == null || mLeftList.isEmpty()) {
				Toast.makeText(mContext, "请选择设备属性", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			/** 传给外部处理数据 **/
			DeviceIBean deviceIdBean_tg = new DeviceIBean();

			DeviceIBean deviceIBean = null;
			// Range mode takes identity fields from the group's first bean and the value from the
			// selected wheel text.
			if (mIsRangeSet) { // 如果是范围类型，则使用第一个
				deviceIBean = mMidList.get(0);
				// If range parsing failed mRightArr stays null while range mode is still set,
				// so there is no value to return.
				if (mRightArr == null) {
					Toast.makeText(mContext, "解析错误", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				deviceIdBean_tg.setVal(mRightArr[mSelRightPosition]);// 设置选择值
			} else {
				// Choice mode returns the selected bean's own val, not its displayed name.
				deviceIBean = mMidList.get(mSelRightPosition);
				deviceIdBean_tg.setVal(deviceIBean.getVal());
			}
			// The result is a new bean, so the group beans shown on the wheels are left unchanged.
			deviceIdBean_tg.setId(deviceIBean.getId());
			deviceIdBean_tg.setOname(deviceIBean.getOname());
			deviceIdBean_tg.setName(deviceIBean.getName());
			deviceIdBean_tg.setDtype(deviceIBean.getDtype());
			deviceIdBean_tg.setOid(deviceIBean.getOid());
			deviceIdBean_tg.setId(deviceIBean.getId());
			deviceIdBean_tg.setEtype(deviceIBean.getEtype());
			deviceIdBean_tg.setEpid(deviceIBean.getEpid());
			/** 执行时间 **/
			if (mRightPicker.getVisibility()==View.VISIBLE) { // 时间显示了
				deviceIdBean_tg.setDelay(mDelayList
						.get(mSelExcutionTimePosition).val);

			} 
			/** 逻辑判断 **/
			if(isShowLogic){
				deviceIdBean_tg.setLinkageLogic(mLogicPicker.getValue());
			}

			// mListener must be non-null here; the dialog closes only after the callback returns.
			mListener.select(deviceIdBean_tg);

			cancel();

			break;
		}
	}

}
