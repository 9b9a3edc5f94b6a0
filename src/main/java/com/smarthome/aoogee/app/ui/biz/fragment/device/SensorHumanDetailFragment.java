/*
 * Detail screen for one sensor device: it shows a status image and a list of command rows and
 * keeps them current from MQTT data. initData posts a status query on EventBus, builds the rows
 * from the device's DeviceIBean list filtered per model, and sets the image from the cached value
 * of oid 4. onMoonEvent feeds matching MQTT responses into updateUI, which refreshes the image and
 * the row with the same oid. The menu opens DeviceInfoDetailActivity and any fragment result runs
 * initData again over the same mList, while the SOS row posts a control request.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SensorHumanDetailFragment extends BaseSupportBackFragment {

	public static final String KEY_DEVICE_BEAN = "key_device_bean";

	/**
	 * Row model for one command; equals compares only oid, so mList.contains finds a row by oid
	 * whatever its title or content.
	 */
	class SensorCmdBean {
		String oid;
		String title;
		String content;
		String unit;

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			SensorCmdBean obj_demo = (SensorCmdBean) obj;
			if (this.oid.equals(obj_demo.oid)) {
				return true;
			} else {
				return false;
			}
		}
	}

	private static final int CODE_SETTING = 100;
	ImageView ivState;
	TextView tvState,tvTitle;
	RecyclerView recyclerView;
	SensorCmdAdapter mAdapter;
	String isOffLine;
	DeviceViewBean mDeviceViewBean;

	/**
	 * Backing data of SensorCmdAdapter; initData and updateUI change its elements in place, so the
	 * adapter shows them after a notify or a rebind.
	 */
	List<SensorCmdBean> mList = new ArrayList<SensorCmdBean>();

	private static final String OID_BRIGHTNESS = "3";
	private static final String OID_STATE = "4";
	public static final String OID_TRIGGER_TIME = "10";
	public static final String OID_CONDITION = "11";
	public static final String OID_BATTERY = "12";		
	public static final String OID_INSTALL_STATE = "13";
	public static final String OID_ACTION_MODE = "14";
	public static final String VAL_TIME_30S = "30";
	public static final String VAL_TIME_60S = "60";
	public static final String VAL_TIME_120S = "120";
	public static final String VAL_CONDITION_BRIGHTNESS = "0";
	public static final String VAL_CONDITION_DIM = "1";
	public static final String VAL_CONDITION_DARK = "2";

	/**
	 * Model 0x01108601 shows only rows for oids 3 and 4, model 0x01108602 also shows oid 14; rows
	 * for any other model are not filtered.
	 */
	List<String> fs10OidShowList = Arrays.asList(OID_BRIGHTNESS, OID_STATE);
	List<String> fs14OidShowList = Arrays.asList(OID_BRIGHTNESS, OID_STATE, OID_ACTION_MODE);

	/**sos**/
	LinearLayout llSensorSOS;

	@Override
	protected void initParams(Bundle arguments) {
		super.initParams(arguments);
		mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(
				KEY_DEVICE_BEAN);
	}

	@Override
	public void initView(View view) {
		findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop();
			}
		});
		tvTitle = findView(R.id.tv_title);
		tvTitle.setText(mDeviceViewBean.getName());
		// The listener is set even when the menu is hidden below; a GONE view takes no taps.
		findView(R.id.iv_menu).setOnClickListener(this);
		//账号编辑权限判定
		if (CommonToolUtils.getAccountHasEditPer(mActivity)){
			findView(R.id.iv_menu).setVisibility(View.VISIBLE);
		}else{
			findView(R.id.iv_menu).setVisibility(View.GONE);
		}
		ivState = findView(R.id.iv_state);
		tvState = findView(R.id.tv_state);
		recyclerView = findView(R.id.recyclerView);
		llSensorSOS = findView(R.id.ll_sensor_sos);
		llSensorSOS.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The query goes out before the rows are built; replies are applied later by onMoonEvent.
		sendMqttSearchDevStatusMsg();

		initAdapter();

		String state = MyApplication.getInstance().getCurrentDeviceState(
				mDeviceViewBean.getEpid(), OID_STATE);
		updateState(state);

		// For these two models the cached value of one oid is copied into its row; return ends
		// initData at the first matching row, which is safe only because nothing follows the
		// loops.
		if ("0x01108601".equals(mDeviceViewBean.getModel())) {
			String value = MyApplication.getInstance().getCurrentDeviceState(
					mDeviceViewBean.getEpid(), OID_TRIGGER_TIME);
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).oid.equals(OID_TRIGGER_TIME)) {
					mList.get(i).content = value;
					return;
				}
			}
		} else if ("0x01108602".equals(mDeviceViewBean.getModel())) {
			String value = MyApplication.getInstance().getCurrentDeviceState(
					mDeviceViewBean.getEpid(), OID_ACTION_MODE);
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).oid.equals(OID_ACTION_MODE)) {
					mList.get(i).content = value;
					return;
				}
			}
		}
	}

	private void initAdapter() {
		List<DeviceIBean> deviceIBeans = mDeviceViewBean.getDeviceCmdBean()
				.getmDeviceIList();
		for (int i = 0; i < deviceIBeans.size(); i++) {
			DeviceIBean deviceIBean = deviceIBeans.get(i);
			SensorCmdBean bean = new SensorCmdBean();
			bean.oid = deviceIBean.getOid();
			bean.title = deviceIBean.getOname();
			bean.content = deviceIBean.getVal();
			// initData runs again from onFragmentResult while mList keeps its rows, so this check
			// stops a repeat pass from adding an oid twice; the existing row keeps its old
			// content.
			if (mList.contains(bean)) {
				continue;
			}
			//根据指令id不同的类型的传感器显示不同的指令运行状态
			if ("0x01108601".equals(mDeviceViewBean.getModel())) {
				if (!fs10OidShowList.contains(deviceIBean.getOid())) {
					continue;
				}
			} else if ("0x01108602".equals(mDeviceViewBean.getModel())) {
				if (!fs14OidShowList.contains(deviceIBean.getOid())) {
					continue;
				}
			}
			mList.add(bean);
		}
		// A new adapter is made on each initData pass, wrapping the same mList.
		mAdapter = new SensorCmdAdapter(R.layout.item_sensor_cmd, mList);
		recyclerView.setAdapter(mAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		//分割线距离
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new SpaceItemDecoration(8));
		}
	}

	@Override
	public void onMoonEvent(MessageEvent event) {
		// Type 9 events carry an MqttResponse; only entries whose epid equals this device's are
		// applied, and a null or empty eps list is ignored.
		if (event.getType() == 9) {
			MqttResponse mqttResponse = (MqttResponse) event.getContent();
			List<MqttCmd> mqttCmds = mqttResponse.getEps();
			if (mqttCmds != null && !mqttCmds.isEmpty()) {
				for (MqttCmd mqttCmd : mqttCmds) {
					if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
						updateUI(mqttCmd);
					}
				}
			}
		} else if (event.getType() == 4376) {
			// Online state is read from the application cache, not from the event; "1" shows
			// offline, and anything else, including null, counts as online and triggers a fresh
			// status query.
			isOffLine = MyApplication.getInstance()
					.getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
			if ("1".equals(isOffLine)) {
				tvState.setText("已离线");
				ivState.setImageResource(R.mipmap.bg_sensor_offline);
			} else {
				tvState.setText("工作中...");
				sendMqttSearchDevStatusMsg();
			}
		}
	}



	private void updateUI(MqttCmd mqttCmd) {
		MyApplication.getInstance().getCurrentDeviceState(
				mDeviceViewBean.getEpid(), OID_BRIGHTNESS);
		// The image follows the cached value of oid 4, not the incoming command, so it only
		// changes if that cache already holds the new state.
		String status = MyApplication.getInstance().getCurrentDeviceState(
				mDeviceViewBean.getEpid(), OID_STATE);
		MyApplication.getInstance().getCurrentDeviceState(
				mDeviceViewBean.getEpid(), OID_BATTERY);
		updateState(status);
		// Only the first row whose oid matches is updated and redrawn; e.g. a command with oid 14
		// and value 2 sets that row's content to 2, and convert then shows "休闲模式". A command for
		// an oid with no row changes nothing in the list.
		for (int i = 0; i < mList.size(); i++) {
			SensorCmdBean bean=mList.get(i);
			if(bean.oid.equals(mqttCmd.getOid())){
				bean.content=mqttCmd.getVal();
				if (mAdapter != null) {
					mAdapter.notifyItemChanged(i);
				}
				break;
			}
		}
	}

	private void updateState(String status) {
		// The door image is the fallback, kept for model 0x01108606 in both branches.
		int res = R.mipmap.bg_sensor_door;
		// Only the exact string "1" takes this branch; null, "0" or any other value falls to the
		// else branch.
		if ("1".equals(status)) {
			if ("0x01108601".equals(mDeviceViewBean.getModel())
					|| "0x01108602".equals(mDeviceViewBean.getModel())) {
				res = R.mipmap.bg_sensor_human;
			} else if ("0x01108604".equals(mDeviceViewBean.getModel())) {
				res = R.mipmap.bg_sensor_water;
			} else if ("0x01108607".equals(mDeviceViewBean.getModel())) {
				res = R.mipmap.bg_sensor_sos;
				// The SOS row is shown only while model 0x01108607 reports "1" and is hidden for
				// any other state.
				llSensorSOS.setVisibility(View.VISIBLE);
			} else if ("0x01108605".equals(mDeviceViewBean.getModel())) {
				res = R.mipmap.bg_sensor_smoke;
			} else if ("0x01108606".equals(mDeviceViewBean.getModel())) {
				//保持默认图片
			} else {
				res = R.mipmap.bg_sensor_human;
			}
		} else {
			if ("0x01108601".equals(mDeviceViewBean.getModel())
					|| "0x01108602".equals(mDeviceViewBean.getModel())) {
				res = R.mipmap.bg_sensor_working;
			} else if ("0x01108604".equals(mDeviceViewBean.getModel())) {
				res = R.mipmap.bg_sensor_water;
			} else if ("0x01108607".equals(mDeviceViewBean.getModel())) {
				llSensorSOS.setVisibility(View.GONE);
				res = R.mipmap.bg_sensor_sos;
			} else if ("0x01108605".equals(mDeviceViewBean.getModel())) {
				res = R.mipmap.bg_sensor_smoke;
			} else if ("0x01108606".equals(mDeviceViewBean.getModel())) {
				//保持默认图片
			} else {
				res = R.mipmap.bg_sensor_human;
			}
		}
		ivState.setImageResource(res);
	}

	/**
	 * 发送查询设备状态数据
	 */
	private void sendMqttSearchDevStatusMsg() {
		// The request is built by MqttTools for this epid and handed off as an event of type 4611;
		// this fragment does not send it itself.
		MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity)
				.getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
		EventBus.getDefault().post(
				new MessageEvent(4611,mqttRequestSearch));
	}

	/**
	 * SOS解除报警
	 */
	private void sendMqttCloseSOS() {
		// Builds a control request for this epid with the arguments "0" and "4" and posts it as an
		// event of type 4612.
		MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity)
				.getMqttRequestControl(mDeviceViewBean.getEpid(),
						"0", "4");
		EventBus.getDefault().post(
				new MessageEvent(4612,mqttRequestControl));
	}

	class SensorCmdAdapter extends BaseQuickAdapter<SensorCmdBean, BaseViewHolder> {

		public SensorCmdAdapter(int layoutResId, List<SensorCmdBean> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, SensorCmdBean item) {
			helper.setText(R.id.tv_title, item.title);
			// Values are matched with contains, not equals, and tests run in order, so "10" for
			// oid 11 shows "明亮" because "0" is tested first. When no branch matches, tv_content is
			// not set, so a recycled view keeps its earlier text.
			if (OID_STATE.equals(item.oid)) {
				if (item.content.contains("1")) {//触发
					helper.setText(R.id.tv_content, "触发");
				} else if (item.content.contains("0")){
					helper.setText(R.id.tv_content, "未触发");
				}
			}else if (OID_TRIGGER_TIME.equals(item.oid)) {
				// A trigger time of "30" is shown as "30秒".
				helper.setText(R.id.tv_content, item.content + "秒");
			} else if (OID_CONDITION.equals(item.oid)) {
				if (item.content.contains("0")) {
					helper.setText(R.id.tv_content, "明亮");
				} else if (item.content.contains("1")){
					helper.setText(R.id.tv_content, "昏暗");
				} else if (item.content.contains("2")) {
					helper.setText(R.id.tv_content, "全暗");
				}
			} else if (OID_INSTALL_STATE.equals(item.oid)) {
				if (item.content.contains("0")) {
					helper.setText(R.id.tv_content, "正常");
					// Install state and battery set the text colour in both branches, so a
					// recycled row of either kind does not keep the other value's colour.
					helper.setTextColor(R.id.tv_content, SensorHumanDetailFragment.this.mActivity.getResources().getColor(R.color.white));
				} else if (item.content.contains("1")){
					helper.setText(R.id.tv_content, "异常! 请检查");
					helper.setTextColor(R.id.tv_content, SensorHumanDetailFragment.this.mActivity.getResources().getColor(R.color.orange_color));
				}
			} else if (OID_BATTERY.equals(item.oid)) {
				if (item.content.contains("0")) {
					helper.setText(R.id.tv_content, "电量充足");
					helper.setTextColor(R.id.tv_content, SensorHumanDetailFragment.this.mActivity.getResources().getColor(R.color.white));
				} else if (item.content.contains("1")){
					helper.setText(R.id.tv_content, "电量不足");
					helper.setTextColor(R.id.tv_content, SensorHumanDetailFragment.this.mActivity.getResources().getColor(R.color.orange_color));
				}
			} else if (OID_ACTION_MODE.equals(item.oid)) {
				if (item.content.contains("0")) {
					helper.setText(R.id.tv_content, "无人模式");
				} else if (item.content.contains("1")){
					helper.setText(R.id.tv_content, "活动模式");
				} else if (item.content.contains("2")) {
					helper.setText(R.id.tv_content, "休闲模式");
				} else if (item.content.contains("3")) {
					helper.setText(R.id.tv_content, "存在模式");
				} else {
					helper.setText(R.id.tv_content, "默认模式");
				}
			} else {
				helper.setText(R.id.tv_content, item.content);
			}
		}
	}

	@Override
	public void viewClickEvent(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			//设置
			Bundle bundle = new Bundle();
			// Only the epid is passed, under a literal key, with request code 101.
			bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
			startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
		} else if (id == R.id.ll_sensor_sos) {
			sendMqttCloseSOS();
		}
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// Runs initData whatever the request or result code: a new status query, a new adapter
		// over the kept mList, and a refreshed image.
		initData();
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_detail_sensor_human;
	}
}
