/*
 * Shows a curtain device's detail screen with open, close and pause buttons and keeps it in step
 * with the device's MQTT status. initParams takes the device bean from the arguments, and initView
 * sets the title and routes taps on the three buttons to viewClickEvent. initData first gathers
 * the distinct oids from the bean's command list, then posts a status search for the device as
 * event 4611 and reads its trip state. Later type-9 events that carry an MQTT response trigger
 * that read again whenever the response includes this device's epid.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BusinessHandle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CurtainDetailFragment_copy extends BaseSupportBackFragment {
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    private static final int NORMAL = 0;
    private static final int UNABLE = 1;

    /**
     * The oid whose state updateDeviceUI reads.
     */
    public static String OID_TRIP = "4";
    public static String OID_POWER_ON = "1";
    public static String OID_POWER_OFF = "1";
    public static String OID_PAUSE = "1";

    private MyActionBar mMyActionBar;
    /**
     * Distinct oids from the device's command list, in first-seen order; duplicates are skipped as
     * the list is filled in initData.
     */
    private final List<String> mListOid = new ArrayList<>();
    private DeviceViewBean mDeviceViewBean;

    private ImageView mIv_open;
    private ImageView mIv_close;
    private ImageView mIv_pause;


    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        if (messageEvent.getType() == 9) {
            // The event content is cast to MqttResponse; a response with no endpoint entries is
            // ignored.
            List<MqttCmd> mqttCmdList = ((MqttResponse) messageEvent.getContent()).getEps();
            if (mqttCmdList == null || mqttCmdList.isEmpty()) {
                return;
            }
            for (MqttCmd mqttCmd : mqttCmdList) {
                // The loop stops at the first entry for this epid, so one message refreshes the UI
                // at most once.
                if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                    updateDeviceUI();
                    break;
                }
            }
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(CurtainDetailFragment_copy.KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_curtain;
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        if (mDeviceViewBean != null) {
            mMyActionBar.setTitle(mDeviceViewBean.getName());
        }

        mIv_open = findView(R.id.iv_open);
        mIv_close = findView(R.id.iv_close);
        mIv_pause = findView(R.id.iv_pause);

        final View iv_open = findView(R.id.iv_open);
        final View iv_close = findView(R.id.iv_close);
        final View iv_pause = findView(R.id.iv_pause);

        iv_open.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_pause.setOnClickListener(this);

        // The system click sound is turned off because viewClickEvent plays its own button sound
        // on each tap.
        iv_open.setSoundEffectsEnabled(false);
        iv_close.setSoundEffectsEnabled(false);
        iv_pause.setSoundEffectsEnabled(false);
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                List<DeviceIBean> mDeviceIBeanList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean deviceIBean : mDeviceIBeanList) {
                    String oid = deviceIBean.getOid();
                    if (!mListOid.contains(oid)) {
                        mListOid.add(oid);
                    }
                }
            }

            @Override
            public void handleView() {
                sendMqttSearchDevStatusMsg();
                // 加载当前设备的状态。
                updateDeviceUI();
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        MyApplication.playBtnBeef();
        v.getId();
    }

    /**
     * 设备控制指令：设备查询
     */
    private void sendMqttSearchDevStatusMsg() {
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    public void sendMqttControlDevMsg(String oid, String val) {
        // Sends one control command for this device's epid with the given oid and value through
        // BusinessHandle.
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), oid, val);
    }

    /** 读取当前设备的行程状态 */
    private void updateDeviceUI() {
        MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(),OID_TRIP);
    }

    /**
     * NORMAL shows the image fully opaque and UNABLE shows the same image at 30% opacity; any
     * other type leaves the view as it was.
     */
    private void setImageBtn(ImageView view, int type, final int imgDrawableNormal) {
        if (type == NORMAL) {
            view.setImageResource(imgDrawableNormal);
            view.setAlpha(1.0f);
        } else if (type == UNABLE) {
            view.setImageResource(imgDrawableNormal);
            view.setAlpha(0.3f);
        }
    }

}
