/*
 * Serves as the main screen of a background audio device and opens its cloud, radio and local
 * music screens. initParams stores the passed device bean in StoreAppMember. initView posts event
 * 14, and both onBackPressedSupport and onDestroy post event 15. After the view is built,
 * handleView requests the device's current status through a type 4611 event and sets up the action
 * bar. There, a more icon, shown only to accounts with edit permission, opens
 * DeviceInfoDetailActivity. Module clicks start sub-fragments that receive the same device bean.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 背景音响
 */

public class BackAudioDetailFragment extends BaseSupportBackFragment {
    /**
     * Same key string as BackAudioCloudFragment.KEY_DEVICE_BEAN, so the bundle built here for the
     * cloud screen is read there.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    MyActionBar mMyActionBar;

    //动态数据
    private DeviceViewBean mDeviceViewBean;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {

            case 9:
                MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
                List<MqttCmd> eps = mqttResponse.getEps();
                if (eps == null || eps.isEmpty()) return;
                break;
        }

    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        Bundle bundle = getArguments();
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        // The bean is stored for others only when present; the epid reads later in this class
        // still assume it is not null.
        if (mDeviceViewBean != null) {
            StoreAppMember.getInstance().setBackAudioBean(mDeviceViewBean);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_back_audio;
    }

    /*****************************************************************加载布局后数据加载*************************************************************************/
    @Override
    public void initView(View container) {
        // Twelve views are registered, but viewClickEvent handles only img_back, ll_cloud,
        // ll_radio and ll_local; clicks on the others reach default.
        findView(R.id.ll_radio).setOnClickListener(this);
        findView(R.id.ll_collection).setOnClickListener(this);
        findView(R.id.ll_new).setOnClickListener(this);
        findView(R.id.img_back).setOnClickListener(this);

        findView(R.id.ll_cloud).setOnClickListener(this);
        findView(R.id.ll_talk).setOnClickListener(this);
        findView(R.id.ll_news).setOnClickListener(this);
        findView(R.id.ll_local).setOnClickListener(this);
        findView(R.id.ll_radio1).setOnClickListener(this);
        findView(R.id.ll_radio2).setOnClickListener(this);
        findView(R.id.ll_aux1).setOnClickListener(this);
        findView(R.id.ll_aux2).setOnClickListener(this);

        mMyActionBar = findView(R.id.myActionBar);

        // Event 14 is posted once the view is built; onBackPressedSupport and onDestroy post event
        // 15.
        EventBus.getDefault().post(new MessageEvent(14, null));
    }

    @Override
    public void initData() {
        // handleData has nothing to load; all the work runs in handleView, which updates the UI,
        // requests the status and sets up the title.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {

            }

            @Override
            public void handleView() {
                updateDeviceUI();

                sendMqttSearchDevStatusMsg();
                initTitle();
            }
        });

    }

    private void initTitle() {

        // Only the visibility of the more icon depends on the edit permission; its click listener
        // is set either way.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }

        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                // Passes only the epid, under this literal key, and waits for a result with
                // request code 101.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
            }
        });
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                pop();
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.img_back:
                pop();
                break;

            case R.id.ll_cloud:    //云模块
                BaseSupportBackFragment fragment_cloud = new BackAudioCloudFragment();
                bundle = new Bundle();
                // The cloud screen receives the same device bean under the shared key.
                bundle.putSerializable(BackAudioDetailFragment.KEY_DEVICE_BEAN, mDeviceViewBean);
                fragment_cloud.setArguments(bundle);
                start(fragment_cloud);
                break;


            case R.id.ll_radio:     //数字电台
                BaseSupportBackFragment fragment_radio = new BackAudioDetailModuleFragment();
                bundle = new Bundle();
                // The module screen gets "type" 1 in addition to the device bean.
                bundle.putInt("type", 1);
                bundle.putSerializable(BackAudioDetailFragment.KEY_DEVICE_BEAN, mDeviceViewBean);
                fragment_radio.setArguments(bundle);
                start(fragment_radio);
                break;


            case R.id.ll_local:     //本地音乐
                BaseSupportBackFragment fragment_local = new BackAudioLocalFragment();
                bundle = new Bundle();
                bundle.putSerializable(BackAudioDetailFragment.KEY_DEVICE_BEAN, mDeviceViewBean);
                fragment_local.setArguments(bundle);
                start(fragment_local);
                break;
            default:
                break;
        }
    }


    /*****************************************************************内部调用*************************************************************************/

    /**
     * 更新当前的界面
     */
    private void updateDeviceUI() {
    }

    /**
     * 发送mqtt设备获取最新设备的状态消息
     */
    private void sendMqttSearchDevStatusMsg() {
        // Builds a status search for the device epid and posts it as event type 4611 for a
        // subscriber to send.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    @Override
    public boolean onBackPressedSupport() {
        // Event 15 is posted before the default back handling; since onDestroy posts it too, a
        // back press that destroys the fragment posts it twice.
        EventBus.getDefault().post(new MessageEvent(15, null));
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new MessageEvent(15, null));
    }
}
