/*
 * Shows the detail screen for one RGBCW light: a title with an offline marker, a power toggle
 * button and two tabs that host the colour and scene child fragments. initParams reads the device
 * bean and mode flags from the arguments and caches the online and power state kept by
 * MyApplication. initView wires the action bar for preset or normal mode. initData then sets the
 * title, asks for fresh status and builds the tabs. Incoming MessageEvents for this device's epid
 * refresh the power icon and title, while taps send commands and leave the icon to change when
 * state comes back.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LightDetailRGBCWFragment extends BaseSupportBackFragment {

	/**
	 * Argument key for the DeviceViewBean; the same key is reused for the bundle handed to both
	 * child fragments.
	 */
	public static final String KEY_DEVICE_BEAN = "key_device_bean";

	/**
	 * Request code for DeviceInfoDetailActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_UPDATE_DEVICE = 101;

	private MyActionBar mMyActionBar;
	private DeviceViewBean mDeviceViewBean;
	private ImageView ivBtn;
	/**
	 * Mirrors the device's power state; it is seeded in initParams, rewritten by updatePowerUI and
	 * updateBrightUI, and decides which value a tap on the button sends.
	 */
	private boolean mIsPowerOn;
	private boolean isPreset; //表示该页面是预置场景的窗口页面
	/**
	 * When true, back and save pop this fragment, otherwise they finish the host activity; it also
	 * switches swipe-back, and defaults to true when the argument is absent.
	 */
	private boolean isPop; //用来判断popBack后finish该Activity，原则上需要传递该字段

	private final List<Fragment> mFragmentList = new ArrayList<>();
	private TabLayout mTabLayout;
	private ViewPager2 mViewPager;
	private HomeBean mHomeBean;

	/**
	 * Online marker read from MyApplication; "1" adds the offline suffix to the title.
	 */
	private String isOffLine;


	public static final String OID_POWER = "1"; // 开关属性
	public static final String OID_BRIGHT = "2"; // 亮度属性
	public static final String OID_COLOR_TEMP = "3"; // 色温属性
	public static final String OID_COLORED_HSL = "4"; // 颜色属性

	@Override
	public void onMoonEvent(MessageEvent event) {
		// Type 9 events carry an MqttResponse; only commands whose epid equals this device's epid
		// reach updateDeviceUI, and commands for other devices are ignored.
		if (event.getType() == 9) {
			MqttResponse response = (MqttResponse) event.getContent();
			List<MqttCmd> eps = response.getEps();
			if (eps != null && !eps.isEmpty()) {
				for (MqttCmd mqttCmd : eps) {
					if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
						updateDeviceUI(mqttCmd);
					}
				}
			}
		}else if (event.getType() == 4376){
			// The online state is re-read from MyApplication rather than taken from the event
			// content.
			isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
			mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine)?" (离线)":""));
		}
	}

	@Override
	protected void initParams(Bundle mBundle) {
		super.initParams(mBundle);
		// Precondition: the arguments must be present and hold a DeviceViewBean under
		// KEY_DEVICE_BEAN, since every later step uses its epid.
		mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
		isPop = getArguments().getBoolean("is_pop", true);
		isPreset = getArguments().getBoolean("is_preset", false);

		setSwipeBackEnable(isPop);

		isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
		// Power counts as on only when the cached value is exactly "1"; null, empty or any other
		// value gives off.
		mIsPowerOn = "1".equals(MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER)) ? true : false;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_detail_light_rgbcw;
	}

	@Override
	public void initView(View mRootView) {
		// 初始化控件
		mMyActionBar = findView(R.id.myActionBar);
		ivBtn = findView(R.id.iv_btn_onoff); //开关控制钮
		ivBtn.setOnClickListener(this);

		// In preset mode the right action is a "save" text that only shows a toast and closes the
		// page; no device command is sent.
		if (isPreset){
			mMyActionBar.showTextRight();
			mMyActionBar.hideImgRight();
			mMyActionBar.setRightText("保存");
			mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
				@Override
				public void click() {
					BdToastUtil.show("保存成功！");
					if (isPop){
						pop();
					}else{
						if (getActivity() != null){
							getActivity().finish();
						}
					}
				}
			});
		}else{
			// The more icon is shown only with edit permission, but its click listener is attached
			// either way.
			if (CommonToolUtils.getAccountHasEditPer(mActivity)){
				mMyActionBar.showImgRight();
			}else{
				mMyActionBar.hideImgRight();
			}
			mMyActionBar.setRightImg(R.mipmap.icon_more_white);
			mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
				@Override
				public void click() {
					Bundle mBundle = new Bundle();
					// The epid travels under this key, and the same key is read back from the
					// result in onActivityResult.
					mBundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
					startActivityForResult(DeviceInfoDetailActivity.class, mBundle, REQUEST_CODE_UPDATE_DEVICE);
				}
			});
		}
		mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
			@Override
			public void click() {
				if (isPop){
					pop();
				}else{
					if (getActivity() != null){
						getActivity().finish();
					}
				}
			}
		});
		findView(R.id.view_right).setVisibility(View.VISIBLE);

		mTabLayout = findView(R.id.tabLayout);
		mViewPager = findView(R.id.viewPager);

		ivRefreshOffline = findView(R.id.iv_refresh_offline);
		ivRefreshOffline.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The home bean is fetched in handleData; handleView builds the title from the cached
		// offline flag, posts a status search and shows the cached power state before any reply
		// arrives.
		handleTimeConsumingOperation(new TimeConsumingOperationListener() {
			@Override
			public void handleData() {
				mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
			}

			@Override
			public void handleView() {
				mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine)?" (离线)":""));

				sendMqttSearchDevStatusMsg(); //发送查询消息
				updatePowerUI(); //更新开关UI
			}
		});

		// The tabs are built here directly, not inside handleView.
		initTabLayoutAndViewPager();
	}

	private void initTabLayoutAndViewPager() {
		// Cleared first so that a second initData does not add duplicate pages.
		mFragmentList.clear();
		String[] str = {"色饼", "场景"};

		Bundle bundle = new Bundle();
		// One bundle is shared by both child fragments, so both receive the same DeviceViewBean.
		bundle.putSerializable(LightDetailRGBCWFragment.KEY_DEVICE_BEAN, mDeviceViewBean);

		LightDetailRGBCWColorFragment mLightDetailRGBRColorFragment = new LightDetailRGBCWColorFragment();
		mLightDetailRGBRColorFragment.setArguments(bundle);
		mFragmentList.add(mLightDetailRGBRColorFragment);

		LightDetailRGBCWSceneFragment mLightDetailRGBCWSceneFragment = new LightDetailRGBCWSceneFragment();
		mLightDetailRGBCWSceneFragment.setArguments(bundle);
		mFragmentList.add(mLightDetailRGBCWSceneFragment);

		// Swiping is disabled, so pages change through tab selection via the TabLayoutMediator.
		mViewPager.setUserInputEnabled(false);
		// -1 is ViewPager2's default offscreen limit, so pages are created as they are shown.
		mViewPager.setOffscreenPageLimit(-1);

		//设置适配器
		FragmentStateAdapter mFragmentAdapter = new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
			@NonNull
			@Override
			public Fragment createFragment(int position) {
				// Returns the prebuilt instances from mFragmentList instead of creating new
				// fragments; positions are 0 and 1, matching the two tab titles in str.
				return mFragmentList.get(position);
			}
			@Override
			public int getItemCount() {
				return mFragmentList.size();
			}
		};
		mViewPager.setAdapter(mFragmentAdapter);

		new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
				TextView mTextView = new TextView(mActivity);
				// ColorStateList picks the first matching state set, so the selected state must
				// come before the empty default set; the result is orange when selected and white
				// otherwise.
				int[][] states = new int[][] {
				        new int[] { android.R.attr.state_selected}, // selected
				        new int[] {}                  // default
				};
				int[] colors = new int[] {
						getResources().getColor(R.color.orange),
						getResources().getColor(R.color.white)
				};
				ColorStateList csl = new ColorStateList(states, colors);

				mTextView.setText(str[position]);
				mTextView.setTextSize(14);
				mTextView.setTextColor(csl);
				mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
				tab.setCustomView(mTextView);
			}
		}).attach();
	}

	@Override
	public void viewClickEvent(View v) {
		// Every click plays a sound and a vibration before it is dispatched.
		MyApplication.playBtnBeef();
		MyApplication.playVibrator();
		switch (v.getId()) {
			case R.id.iv_btn_onoff:
				// Sends the inverse of mIsPowerOn, "0" when on and "1" when off; the icon is not
				// changed here and is updated only when a status message for OID_POWER or
				// OID_BRIGHT arrives.
				sendMqttControlDevMsg(OID_POWER, mIsPowerOn?"0":"1");
				break;
			case R.id.iv_refresh_offline:
				// The refresh icon is made visible and spun, and the device status is queried
				// again.
				startAnimationOnce(ivRefreshOffline);
				sendMqttSearchDevStatusMsg();
				break;
		}

	}

	ImageView ivRefreshOffline;

	//滚动一次
	private void startAnimationOnce(ImageView imageView) {
		Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
		operatingAnim.setRepeatMode(Animation.INFINITE);
		imageView.setVisibility(View.VISIBLE);
		imageView.startAnimation(operatingAnim);
	}

	/**
	 * 发送MQTT搜索设备信息
	 */
	private void sendMqttSearchDevStatusMsg() {
		// 搜索设备信息
		MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
		// The search request is not sent from here; it is posted on the EventBus wrapped in a
		// MessageEvent of type 4611.
		EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
	}
	public void sendMqttControlDevMsg(String oid, String value) {
		// Control goes through BusinessHandle with this device's epid, the property oid and the
		// new value.
		BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), oid, value);
	}

	private void updateDeviceUI(MqttCmd mqttCmd) {
		String oid = mqttCmd.getOid();
		// Only power and brightness updates change this screen; colour temperature and colour oids
		// fall through without effect.
		switch (oid) {
			case OID_POWER:
				updatePowerUI();
				break;
			case OID_BRIGHT:
				updateBrightUI();
				break;
		}
	}

	private void updatePowerUI() {
		String value = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
		// Both branches also set mIsPowerOn, so the next tap sends the matching inverse value.
		if (!StringUtils.isEmpty(value) && value.equals("1")) {
			mIsPowerOn = true;
			ivBtn.setImageResource(R.mipmap.ic_btn_new_on);
		} else {
			mIsPowerOn = false;
			ivBtn.setImageResource(R.mipmap.ic_btn_new_off);
		}
	}

	private void updateBrightUI() {
		String value = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHT);
		// 支持连续调光灯具的开关变更
		if (mIsPowerOn == true) {
			if (!StringUtils.isEmpty(value)) {
				mIsPowerOn = Integer.parseInt(value) > 0 ? true : false;
			}
		} else {
			mIsPowerOn = false;
		}
		ivBtn.setImageResource(mIsPowerOn ? R.mipmap.ic_btn_new_on : R.mipmap.ic_btn_new_off);
	}

	long currentTimeMillis = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_UPDATE_DEVICE:
				if (resultCode == Activity.RESULT_OK){
					// The current bean is kept so that a failed lookup can fall back to it.
					DeviceViewBean previous = mDeviceViewBean;
					String updateDeviceEpid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
					// With no epid in the result, the serialized bean is taken from the result;
					// otherwise the device is looked up by its returned epid.
					if (StringUtils.isEmpty(updateDeviceEpid)){
						mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
					}else{
						mDeviceViewBean = IndexUtil.getDeviceByEpid(updateDeviceEpid);
					}
					if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
					// The title uses the cached isOffLine value, which is not re-read here.
					mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine)?" (离线)":""));
				}
				break;
		}
	}
}
