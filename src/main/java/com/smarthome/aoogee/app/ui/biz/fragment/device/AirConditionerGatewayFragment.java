/*
 * Shows the air conditioners under one gateway as a two-column grid of cards, each showing name,
 * set temperature, mode, fan speed, power and online state. The list is built by resolving every
 * sub-entry epid of the gateway bean through IndexUtil, while each card reads its values live from
 * MyApplication's state cache when bound. Event-bus messages drive refreshes: type 9 redraws the
 * rows named in an MQTT response and type 10 rebuilds title, list and adapter. Tapping a card
 * opens AirConditionerFragment2 for that unit; tapping its power button posts a power-control MQTT
 * request as event 4612.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Title: 空调网关
 */

public class AirConditionerGatewayFragment extends BaseSupportBackFragment {

    /**
     * 开关
     */
    public static final String OID_POWER = "1";
    /**
     * 设置温度
     */
    public static final String OID_SET_TEMP = "2";
    /**
     * 设置模式
     */
    public static final String OID_SET_MODEL = "3";
    /**
     * 设置风力
     */
    public static final String OID_WIND_POWER = "4";

    /**
     * 启动跳转(设备详情)
     */
    public static final int REQUEST_CODE_DEVICE = 101;

    /**
     * 值 自动
     */
    private static final String WIND_AUTO = "0";
    /**
     * 值 静音
     */
    private static final String WIND_SILENCE = "4";
    /**
     * 值 低风
     */
    private static final String WIND_SLOW = "1";
    /**
     * 值 中风
     */
    private static final String WIND_MID = "2";
    /**
     * 值 高风
     */
    private static final String WIND_QUICK = "3";
    /**
     * 值 强劲
     */
    private static final String WIND_STRONG = "5";

    /**
     * 除湿2
     */
    private static final String MODEL_WET = "2";
    /**
     * 送风3
     */
    private static final String MODEL_WIND = "3";
    /**
     * 制热4
     */
    private static final String MODEL_HEATING = "4";
    /**
     * 设置模式制冷1
     */
    private static final String MODEL_CLOD = "1";

    /**
     * Bundle key for the DeviceViewBean; this fragment reads it in initParams and writes it when
     * opening AirConditionerFragment2.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    MyActionBar mMyActionBar;
    RecyclerView recyclerView;
    /**
     * The gateway itself; its sub list supplies the air conditioners shown.
     */
    DeviceViewBean mDeviceViewBean;
    /**
     * "1" means the gateway is offline.
     */
    String isOffLine;
    AirConditionerAdapter mAdapter;
    /**
     * The adapter is built over this same list instance, so an index into it is also the adapter
     * position used in updateDeviceUI.
     */
    List<DeviceViewBean> mList = new ArrayList<>();

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        // Type 9 carries an MqttResponse; each endpoint command in it redraws its matching row.
        // Type 4370 is ignored, and type 10 rebuilds everything.
        if (messageEvent.getType() == 9) {
            MqttResponse mRPCCmd = (MqttResponse) messageEvent.getContent();
            List<MqttCmd> mEps = mRPCCmd.getEps();
            if (null != mEps && !mEps.isEmpty()) {
                for (MqttCmd mCmd : mEps) {
                    // 最新数据下发到设备详情（列表）
                    updateDeviceUI(mCmd);
                }
            }
        } else if (messageEvent.getType() == 4370) {

        } else if (messageEvent.getType() == 10) {
            //更新设备在线状态
            initData();
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The bundle must hold the gateway bean under KEY_DEVICE_BEAN; initTitle and initListData
        // dereference it.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public void initView(View rootView) {
        mMyActionBar = findView(R.id.myActionBar);
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    public void initData() {
        initTitle();
        initListData();
        initAdapter();
    }

    private void initTitle() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        // For a gateway named "Hall" whose state is "1", the title becomes "Hall (离线)"; any other
        // state leaves just "Hall".
        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                pop();
            }
        });
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle mBundle = new Bundle();
                mBundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                //上传给定值到Activity
                startActivityForResult(DeviceInfoDetailActivity.class, mBundle, REQUEST_CODE_DEVICE);
            }
        });
        // The device-detail button appears only for accounts with edit permission.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }

        recyclerView = findView(R.id.recyclerView);

    }

    private void initListData() {
        mList.clear();
        // Sub entries whose epid IndexUtil cannot resolve are dropped, so three sub entries with
        // one unknown epid give two cards.
        List<SLightBean> list = mDeviceViewBean.getSub().getsLightBeanList();
        for (int i = 0; i < list.size(); i++) {
            DeviceViewBean mDeviceViewBean = IndexUtil.getDeviceByEpid(list.get(i).getEpid());
            if (mDeviceViewBean != null) {
                mList.add(mDeviceViewBean);
            }
        }
    }

    private void initAdapter() {

        // A fresh adapter is made on every initData, including each type 10 refresh.
        mAdapter = new AirConditionerAdapter(R.layout.item_gateway_air_conditioner, mList);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DeviceViewBean mDeviceViewBean = (DeviceViewBean) adapter.getItem(position);
                AirConditionerFragment2 mSupportBackFragment = new AirConditionerFragment2();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable(KEY_DEVICE_BEAN, mDeviceViewBean);
                mSupportBackFragment.setArguments(mBundle);
                start(mSupportBackFragment);

            }
        });
        // Registering the power icon as a child-click view sends its taps to the child listener
        // below instead of opening the detail fragment.
        mAdapter.addChildClickViewIds(R.id.iv_btn);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Sound and vibration feedback are given before the request is sent.
                MyApplication.playBtnBeef();
                MyApplication.playVibrator();
                DeviceViewBean mDeviceViewBean = (DeviceViewBean) adapter.getItem(position);
                sendControlData(mDeviceViewBean);
            }
        });

        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Without change animations, the frequent notifyItemChanged calls from state updates
        // redraw a card in place instead of cross-fading it.
        animator.setSupportsChangeAnimations(false);
        // initData runs again on each type 10 event, so this check stops another 8-spacing
        // decoration from stacking up each time.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
    }

    @Override
    public void viewClickEvent(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_air_conditioner_gateway;
    }

    //开关
    private void sendControlData(DeviceViewBean mAirConditionerDeviceBean) {
        // The cached power value goes to MqttTools along with the epid; the built request leaves
        // through the event bus as type 4612 for whichever subscriber handles that type.
        String powerState = MyApplication.getInstance().getCurrentDeviceState(mAirConditionerDeviceBean.getEpid(), OID_POWER);
        MqttRequestControl mMqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl_powerDev(mAirConditionerDeviceBean.getEpid(), powerState);
        EventBus.getDefault().post(new MessageEvent(4612, mMqttRequestControl));
    }

    /**
     * 最新数据下发到设备详情（列表）
     */
    private void updateDeviceUI(MqttCmd mMqttCmd) {
        // Only the first row with the command's epid is redrawn; convert then rereads that unit's
        // values from MyApplication, so the command's own payload is not read here.
        for (int k = 0; k < mList.size(); k++) {
            DeviceViewBean mDeviceViewBean = mList.get(k);
            if (mMqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                mAdapter.notifyItemChanged(k);
                break;
            }
        }
    }

    class AirConditionerAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {
        public AirConditionerAdapter(int layoutResId, List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceViewBean item) {
            // All four values and the online state come from MyApplication's cache at bind time,
            // not from the bean.
            String powerStr = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), OID_POWER);
            String wenduStr = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), OID_SET_TEMP);
            String modelStr = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), OID_SET_MODEL);
            String windStr = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), OID_WIND_POWER);
            String isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(item.getEpid());

            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_wendu, wenduStr);
            //模式
            String modelValue = "-";
            String windValue = "-";
            // Unrecognized codes keep "-": mode "4" with wind "5" shows "制热 强劲", while unknown
            // codes for both show "- -".
            switch (modelStr) {
                case MODEL_CLOD:
                    modelValue = "制冷";
                    break;
                case MODEL_WET:
                    modelValue = "除湿";
                    break;
                case MODEL_WIND:
                    modelValue = "送风";
                    break;
                case MODEL_HEATING:
                    modelValue = "制热";
                    break;
                default:
                    break;
            }
            switch (windStr) {
                case WIND_AUTO:
                    windValue = "自动";
                    break;
                case WIND_SLOW:
                    windValue = "低风";
                    break;
                case WIND_MID:
                    windValue = "中风";
                    break;
                case WIND_QUICK:
                    windValue = "高风";
                    break;
                case WIND_SILENCE:
                    windValue = "静音";
                    break;
                case WIND_STRONG:
                    windValue = "强劲";
                    break;
                default:
                    break;
            }
            helper.setText(R.id.tv_des, modelValue + " " + windValue);
            // Only a power value of "1" shows the on icon; anything else, including a missing
            // value, shows off.
            if ("1".equals(powerStr)) {
                helper.setImageResource(R.id.iv_btn, R.mipmap.ic_btn_new_on);
            } else {
                helper.setImageResource(R.id.iv_btn, R.mipmap.ic_btn_new_off);
            }

            //离线
            if ("1".equals(isOffLine)) {
                // An offline unit shows the offline label, hides the power button so it cannot be
                // tapped, and dims the card to 70 percent.
                helper.setVisible(R.id.ll_offline, true);
                helper.setGone(R.id.iv_btn, true);
                helper.getView(R.id.ll_device).setAlpha(0.7f);
            } else {
                helper.setGone(R.id.ll_offline, true);
                helper.setVisible(R.id.iv_btn, true);
                helper.getView(R.id.ll_device).setAlpha(1f);
            }

        }
    }
}
