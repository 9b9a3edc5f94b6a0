/*
 * Settings menu for one sensor: it lists the setting children through SensorDetailSettingAdapter
 * and routes taps to other screens. Tapping a child opens SensorDetailSetCustomRangeFragment for
 * that child, the show row opens SensorDetailSetShowFragment with the whole list, and the
 * calibration row only shows a toast. Its argument keys hold the same strings that
 * SensorDetailSetShowFragment reads, which is how that screen finds the device and the list.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;

import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyListView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.SensorDetailSettingAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SensorDetailSettingFragment extends BaseSupportBackFragment {

	public static final String KEY_DEVICE_BEAN = "key_device_bean";
	public static final String KEY_LIST_SENSOR_SETTING_CHILD = "key_list_sensor_setting_child";

	private DeviceViewBean mDeviceViewBean;

	private List<String> mOidList = new ArrayList<String>();

	private List<SensorSettingChild> mList_all = new ArrayList<SensorSettingChild>();

	private SensorDetailSettingAdapter mAdapter;

	@Override
	protected void initParams(Bundle arguments) {
		super.initParams(arguments);
		mDeviceViewBean = (DeviceViewBean) arguments
				.getSerializable(KEY_DEVICE_BEAN);
		mList_all = (List<SensorSettingChild>) arguments
				.getSerializable(KEY_LIST_SENSOR_SETTING_CHILD);
	}

	@Override
	public void initView(View view) {

		MyListView myListView = findView(R.id.myListView);

		myListView.setDividerHeight(0);
		//适配器
		mAdapter = new SensorDetailSettingAdapter(mActivity,
				mDeviceViewBean.getEpid(), mList_all);
		myListView.setAdapter(mAdapter);
		//点击事件回调
		mAdapter.setAdapterOnListener(new SensorDetailSettingAdapter.AdapterOnClickListener() {
			
			@Override
			public void onClick(SensorSettingChild sensorSettingChild) {
				SensorDetailSetCustomRangeFragment fragment = new SensorDetailSetCustomRangeFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable(KEY_DEVICE_BEAN, mDeviceViewBean);
				// The child is passed under a literal key, not a constant, so the receiving side
				// has to use the same string.
				bundle.putSerializable("key_sensor_setting_child",sensorSettingChild);
				fragment.setArguments(bundle);
				start(fragment);
			}
		});

		

		findView(R.id.view_jiaozhun).setOnClickListener(this);
		findView(R.id.view_xianshi).setOnClickListener(this);

	}

	@Override
	public void initData() {

	}
	
	@Override
	public void viewClickEvent(View v) {
		Bundle bundle = new Bundle();
		int id = v.getId();
		if (id == R.id.view_jiaozhun) {
			BdToastUtil.show("校准成功");
		} else if (id == R.id.view_xianshi) {
			BaseSupportBackFragment fragment = new SensorDetailSetShowFragment();
			bundle.putSerializable(KEY_DEVICE_BEAN, mDeviceViewBean);
			// putSerializable takes a Serializable, so the List is cast; the cast throws at
			// runtime if the list's class does not implement it.
			bundle.putSerializable(KEY_LIST_SENSOR_SETTING_CHILD,(Serializable) mList_all);
			fragment.setArguments(bundle);
			start(fragment);
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_detail_sensor_setting;
	}

}
