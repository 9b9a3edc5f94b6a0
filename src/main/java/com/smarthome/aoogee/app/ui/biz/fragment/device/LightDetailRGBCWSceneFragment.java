/*
 * Lists the lighting scenes for the RGBCW light shown by the parent fragment. Each entry holds a
 * name, a command value and an image resource. Tapping an entry with an image posts a control
 * request for oid "5" carrying that entry's value as a MessageEvent of type 4612. The adapter's
 * constructor appends an "add" entry whose image id is 0, and a tap on that entry only shows a
 * toast.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LightDetailRGBCWSceneFragment extends BaseSupportBackFragment {

	public static final String KEY_DEVICE_BEAN = "key_device_bean";

	private static final int REQUEST_CODE_UPDATE_DEVICE = 101;

	private DeviceViewBean mDeviceViewBean;

	RecyclerView recyclerView;

	/**
	 * Property oid used for scene control commands.
	 */
	private static final String OID_RGBCW_SCENE = "5";

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_detail_light_rgbcw_scene;
	}

	@Override
	protected void initParams(Bundle mBundle) {
		super.initParams(mBundle);
		// The bean is read from the bundle passed to initParams, under the same key the parent
		// puts in its bundle.
		mDeviceViewBean = (DeviceViewBean) mBundle.getSerializable(KEY_DEVICE_BEAN);
	}

	@Override
	public void initView(View mRootView) {
		recyclerView = findView(R.id.recyclerView);
	}

	@Override
	public void initData() {
		// The list is cleared before refilling because the adapter constructor also appends to it;
		// after initAdapter it holds one scene plus the "add" entry.
		mList.clear();
		mList.add(new SceneBean("五彩缤纷", "1", R.mipmap.bg_rgbcw_1));

		initAdapter();
	}

	List<SceneBean> mList = new ArrayList<>();

	private void initAdapter() {
		// The adapter is built on mList itself, so the entry appended by its constructor also
		// appears in mList.
		RgbCwLightSceneAdapter adapter = new RgbCwLightSceneAdapter(R.layout.item_light_scene, mList);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
				SceneBean sceneBean = (SceneBean) adapter.getItem(position);
				// An image id of 0 marks the "add" entry, which shows a toast instead of sending a
				// command.
				if (sceneBean.getMipmap() == 0){
					BdToastUtil.show("功能开发中...");
				}else{
					sendMqttControlDevMsg(OID_RGBCW_SCENE, sceneBean.getVal());
				}

			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		// The check keeps repeated initAdapter calls from stacking spacing decorations on the same
		// RecyclerView.
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new SpaceItemDecoration(8));
		}
	}

	@Override
	public void viewClickEvent(View v) {
		MyApplication.playBtnBeef();
		switch (v.getId()) {
		}
	}

	private void sendMqttSearchDevStatusMsg() {
		// 搜索设备信息
		MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
		EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
	}
	public void sendMqttControlDevMsg(String oid, String value) {
		// The control request is built by MqttTools with the value placed before the oid and is
		// posted as a type 4612 event, unlike the parent screen, which goes through
		// BusinessHandle.
		MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), value, oid);
		EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
	}

	class RgbCwLightSceneAdapter extends BaseQuickAdapter<SceneBean, BaseViewHolder> {

		public RgbCwLightSceneAdapter(int layoutResId, @Nullable List<SceneBean> data) {
			super(layoutResId, data);
			// Expects a non-null list, which it changes in place; mList is pointed at that same
			// list.
			data.add(new SceneBean("添加", "0", 0));
			mList = data;
		}
		@Override
		protected void convert(@NonNull BaseViewHolder helper, SceneBean item) {
			helper.setText(R.id.tv, item.getName());
			// The "add" entry loads its picture from assets, and every other entry uses its mipmap
			// resource.
			if (item.getMipmap() == 0){
				GlideUtil.loadImageFromAssert(getContext(), "image/device/" + "add_device_bg.png", ((ImageView)helper.getView(R.id.iv)));
			}else{
				helper.setImageResource(R.id.iv, item.getMipmap());
			}
		}
	}

	/**
	 * Plain holder whose val is sent as the oid "5" value and whose mipmap of 0 marks the "add"
	 * entry.
	 */
	class SceneBean {
		String name;
		String val;
		int mipmap;

		public SceneBean(String name, String value, int mipmap) {
			this.name = name;
			this.val = value;
			this.mipmap = mipmap;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getVal() {
			return val;
		}
		public void setVal(String val) {
			this.val = val;
		}
		public int getMipmap() {
			return mipmap;
		}
		public void setMipmap(int mipmap) {
			this.mipmap = mipmap;
		}
	}

}
