/*
 * Lists a sensor's setting children as a checklist where a row is checked unless its oid is in the
 * device's stored hidden-oid string, and it saves that string again on every tap. initParams
 * supplies the device bean and the list. initData loads the device's EntitySensorSetting in
 * handleData and only then builds the adapter in handleView, so mDeviceSensorSetting is set before
 * any row can be clicked. The adapter edits the same list objects and writes the hidden oids back
 * through StoreAppMember under the device epid.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SensorDetailSetShowFragment extends BaseSupportBackFragment {

	public static final String KEY_DEVICE_BEAN = "key_device_bean";
	public static final String KEY_LIST_SENSOR_SETTING_CHILD = "key_list_sensor_setting_child";

	private DeviceViewBean mDeviceViewBean;

	private ListView mListView;
	//适配器
	private SensorSetShowAdapter mAdapter;

	/**
	 * Replaced in initParams by the list from the arguments; the adapter is given this same list,
	 * so the selection flags set in initData are what the rows show.
	 */
	private List<SensorSettingChild> mList_all = new ArrayList<SensorSettingChild>();

	/**
	 * Shared between initData, which loads or creates it, and the adapter's click listener, which
	 * changes its hidden oids and stores it.
	 */
	private EntitySensorSetting mDeviceSensorSetting;

	@Override
	protected void initParams(Bundle arguments) {
		super.initParams(arguments);
		mDeviceViewBean = (DeviceViewBean) arguments
				.getSerializable(KEY_DEVICE_BEAN);
		mList_all = (List<SensorSettingChild>) arguments	.getSerializable(KEY_LIST_SENSOR_SETTING_CHILD);
		
	}

	@Override
	public void initView(View view) {
		mListView = findView(R.id.listView);
		mListView.setDividerHeight(0);
	}

	@Override
	public void initData() {

		// 异步操作
		handleTimeConsumingOperation(new TimeConsumingOperationListener() {

			@Override
			public void handleData() {
				mDeviceSensorSetting = StoreAppMember.getInstance().getDeviceSensorSetting(mDeviceViewBean.getEpid(),mActivity);
				//防止空指针
				if(mDeviceSensorSetting==null){
					// A device with no stored setting starts from a copy of the application default, so
					// the later setHiddenOids and store calls work on an object that is never
					// null, and other devices keep the default.
					mDeviceSensorSetting = JSON.parseObject(JSON.toJSONString(MyApplication.getInstance().getDefaultEntitySensorSetting()), EntitySensorSetting.class);
				}
				// A missing or empty string leaves oids_List empty, so every row ends up checked.
				String oids = mDeviceSensorSetting.getHiddenOids();
				List<String> oids_List=new ArrayList<String>();
				if(!StringUtils.isEmpty(oids)){
					// The stored string is the unselected oids joined by AppConfig.SEPARATOR_DOTE,
					// the same format the click listener writes.
					oids_List = Arrays.asList(oids.split(AppConfig.SEPARATOR_DOTE));
				}
				// Every row's flag is set here, so a flag left from an earlier screen does not
				// carry over; e.g. hidden oids "2" with rows 1, 2, 3 gives true, false, true.
				for(int i =0;i<mList_all.size();i++) {
					SensorSettingChild bean =mList_all.get(i);
					//判断选中项（包含是被隐藏 则表示没选中）
					if(oids_List.contains(bean.getOid())){
						bean.setSelect(false); 
					}else{
						bean.setSelect(true); 
					}
				}
			}

			@Override
			public void handleView() {
				mAdapter = new SensorSetShowAdapter(mActivity, mList_all);
				mListView.setAdapter(mAdapter);
			}
		});

	}


	/**
	 * 适配器
	 * 
	 */
	class SensorSetShowAdapter extends ABaseAdapter {

		private List<SensorSettingChild> mList;

		public SensorSetShowAdapter(Context mContext, List<SensorSettingChild> list) {
			super(mContext);
			this.mList = list;
		}

		@Override
		public int itemLayoutRes() {
			return R.layout.item_sensor_set_show;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				ViewHolder holder) {
			
			TextView tv_name = holder.obtainView(convertView, R.id.tv_name);
			ImageView iv_sel = holder.obtainView(convertView, R.id.iv_sel);
			//参数
			final SensorSettingChild sensorSettingChild = mList.get(position);
			tv_name.setText(sensorSettingChild.getName());
			if(sensorSettingChild.isSelect()){
				iv_sel.setImageResource(R.mipmap.check_sel);
			}else{
				iv_sel.setImageResource(R.mipmap.check_nor);
			}
			//点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(sensorSettingChild.isSelect()){
						sensorSettingChild.setSelect(false);
					}else{
						sensorSettingChild.setSelect(true);
					}
					StringBuffer oids =new StringBuffer();
					// The whole hidden string is rebuilt from all rows rather than adding or
					// removing one oid, so its order follows the list order.
					for(SensorSettingChild bean : mList) {
						if(!bean.isSelect()){
							oids.append(bean.getOid()+AppConfig.SEPARATOR_DOTE);
						}
					}
					String str=oids.toString();
					// Every unselected oid is followed by a separator, so the last character is
					// that trailing separator; with rows 2 and 3 unchecked the buffer holds 2,
					// sep, 3, sep and becomes 2, sep, 3. When all rows are checked the string
					// stays empty and an empty hidden list is stored.
					if(str.length()>0){
						str=str.substring(0, str.length()-1);
					}
					mDeviceSensorSetting.setHiddenOids(str);
					StoreAppMember.getInstance().setDeviceSensorSetting(mDeviceViewBean.getEpid(), mDeviceSensorSetting, SensorSetShowAdapter.this.mContext);
					
					// Rebinds all rows so the toggled check image appears.
					SensorSetShowAdapter.this.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	@Override
	public void viewClickEvent(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_detail_sensor_set_show;
	}

}
