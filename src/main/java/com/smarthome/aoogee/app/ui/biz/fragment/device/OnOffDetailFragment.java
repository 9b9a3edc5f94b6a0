/*
 * Shows and toggles the power of one smart-switch device, identified by the epid of the
 * DeviceViewBean passed in the arguments. On start it sets the title with an offline marker, posts
 * an MQTT status search on EventBus and paints the button from the state cached in MyApplication.
 * A tap posts a control command with the inverse of mIsPowerOn, but the button is not repainted
 * then: only a type 9 event carrying this epid re-reads the cache. Type 4376 events refresh the
 * offline marker, and a result from DeviceInfoDetailActivity can swap the device bean.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备 -- 智能开关
 */
public class OnOffDetailFragment extends BaseSupportBackFragment {

    public static final String IS_FRAGMENT = "is_fragment";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Object id of the power channel, used both when sending control commands and when matching
     * incoming responses.
     */
    public static final String OID_POWER = "1";
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    MyActionBar mMyActionBar;
    ImageView ivBtn;
    ImageView ivPower;
    LinearLayout llContent;
    View vStatusBar;
    /**
     * 电源开闭状态
     */
    boolean mIsPowerOn;
    /**
     * 返回时是否pop
     */
    boolean isPop;
    boolean isFragment;
    /**
     * 传递进来的Device实体
     */
    private DeviceViewBean mDeviceViewBean;
    /**
     * Compared with "1", which appends " (离线)" to the title; it is set only in initParams and on
     * type 4376 events, and onActivityResult reuses whatever value it holds.
     */
    private String isOffLine;
    private long currentTime;

    @Override
    public void onMoonEvent(MessageEvent event) {
        // Type 9 carries an MqttResponse; every endpoint whose epid matches this device triggers a
        // repaint, so two matching entries repaint twice.
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> eps = mqttResponse.getEps();
            if (eps != null && !eps.isEmpty()) {
                for (MqttCmd mqttCmd : eps) {
                    if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                        updateDeviceUI(mqttCmd.getOid());
                    }
                }
            }
        } else if (event.getType() == 4376) {
            // Type 4376 only re-reads the online flag for this epid and rebuilds the title; the
            // power state is untouched.
            isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
            mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The device bean and is_pop come from getArguments(), while isFragment is read from the
        // bundle passed in; is_pop defaults to true.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isPop = getArguments().getBoolean("is_pop", true);
        isFragment = bundle.getBoolean(IS_FRAGMENT, false);
        // Swipe-back follows isPop, matching the back button, which pops only in that case.
        setSwipeBackEnable(isPop);

        // Needs mDeviceViewBean set just above, since the lookup uses its epid.
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());

    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        ivBtn = findView(R.id.iv_btn_onoff);
        ivBtn.setOnClickListener(this);
        ivPower = findView(R.id.iv_icon_power);
        ivPower.setOnClickListener(this);
        llContent = findView(R.id.ll_content);
        vStatusBar = findView(R.id.statusBar);
        // Embedded mode hides the status bar and action bar; colour 0 makes the background fully
        // transparent.
        if (isFragment) {
            llContent.setBackgroundColor(0);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }
        // Only accounts with edit permission get the more icon, which opens the detail activity
        // with this epid under request code 101.
        boolean per = CommonToolUtils.getAccountHasEditPer(mActivity);
        if (per) {
            mMyActionBar.showImgRight();
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    Bundle data = new Bundle();
                    data.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, data, REQUEST_CODE_UPDATE_DEVICE);
                }
            });
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Pops this fragment when it was pushed, otherwise finishes the host activity if
                // one is attached.
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });
        findView(R.id.view_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
                // The search is posted first, then the cached state is painted at once; the reply
                // arrives later as a type 9 event and repaints.
                sendMqttSearchDevStatusMsg();
                initDeviceState();
            }

            @Override
            public void handleData() {

            }
        });
    }

    private void initDeviceState() {
        updatePowerUI();
    }

    @Override
    public void viewClickEvent(View v) {
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        int id = v.getId();
        // All three ids toggle power; with mIsPowerOn true the value sent is "0", with false it is
        // "1".
        if (id == R.id.iv_btn_onoff || id == R.id.iv_icon_power || id == R.id.iv_light) {
            sendMqttControlDevMsg(OID_POWER, mIsPowerOn ? "0" : "1");
            return;
        }
    }

    private void startAnimationOnce(ImageView iv) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        animation.setRepeatMode(Animation.INFINITE);
        iv.setVisibility(View.VISIBLE);
        iv.startAnimation(animation);
    }

    /**
     * 创建并发送搜索设备状态指令
     */
    private void sendMqttSearchDevStatusMsg() {
        MqttRequestSearch request_search = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());

        // Event type 4611 carries status searches and 4612 control commands; this fragment only
        // posts them.
        EventBus.getDefault().post(new MessageEvent(4611, request_search));
    }

    /**
     * 创建并发送设备控制指令
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    /**
     * 更新UI状态字段
     */
    private void updateDeviceUI(String oid) {
        // Only the power object id "1" repaints; updates for other object ids are ignored.
        if (OID_POWER.equals(oid)) {
            updatePowerUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 更新电源UI状态
     */
    private void updatePowerUI() {
        String power = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);

        // Only the exact string "1" counts as on; null, empty, "0" or any other value paints the
        // off image.
        if (!StringUtils.isEmpty(power) && power.equals("1")) {
            mIsPowerOn = true;
            ivPower.setSelected(true);
            ivBtn.setImageResource(R.mipmap.ic_btn_new_on);
        } else {
            mIsPowerOn = false;
            ivBtn.setImageResource(R.mipmap.ic_btn_new_off);
            ivPower.setSelected(false);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_onoff;
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a RESULT_OK reply to request 101, and then reads data without a null check.
        if(requestCode==REQUEST_CODE_UPDATE_DEVICE){
            if(resultCode==Activity.RESULT_OK){
                //获取新的设备信息
                DeviceViewBean previous = mDeviceViewBean;
                // An epid in the reply is looked up in IndexUtil; if it is empty, the serialized
                // bean in the reply is used instead.
                String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                if(StringUtils.isEmpty(epid)){
                    mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                }else {
                    mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
                }
                if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
                //更新标题
                mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
            }
        }
    }
}
