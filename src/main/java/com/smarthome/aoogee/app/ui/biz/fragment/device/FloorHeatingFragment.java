/*
 * Detail screen for one floor-heating endpoint, whose DeviceViewBean arrives in the fragment
 * arguments. On load it sorts the device's command list into the dedicated controls and a list of
 * extra commands for the bottom dialog, then posts a status query. Every control action posts a
 * control request through EventBus and schedules a fresh query one second later. When a type-9
 * response names this endpoint, the view is redrawn from the state cached in MyApplication, so
 * controls reflect the device only after that round trip.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.BottomGridViewDialog;
import com.smarthome.aoogee.app.ui.general.widget.seekbar.CircleSeekBar;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FloorHeatingFragment extends BaseSupportBackFragment {

    // 属性编号(1:开关 2:设置温度 3:手动/自动 6:温度)
    public static final String OID_ON_OFF = "1";
    public static final String OID_SET_TEMP = "2";
    public static final String OID_MODE = "3";
    public static final String OID_TEMP = "6";

    // 属性值
    private final String mCmdVal_on = "1";
    private final String mCmdVal_off = "0";
    private final String mCmdVal_shoudong = "1";
    private final String mCmdVal_zidong = "2";

    /**
     * Set locally by the power buttons and recomputed from the cached state in updateDeviceUI; it
     * decides whether the temperature label is filled.
     */
    private boolean mIsPowerOn;
    private TextView mTv_wendu;
    private CircleSeekBar mCircleSeekBar;
    private BottomGridViewDialog mBottomGridViewDialog;

    /**
     * Attributes that have their own controls on this screen; entries with these ids stay out of
     * the extra-command list, except mode entries whose value is neither manual nor automatic.
     */
    private final String[] mDefaultOidArr = new String[]{OID_ON_OFF, OID_SET_TEMP, OID_MODE};
    private final List<String> mListOid = new ArrayList<>();
    /**
     * Commands shown in the bottom "more" dialog, rebuilt in initData.
     */
    private List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<>();

    // 传入参数
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Endpoint being controlled; its epid keys every request, every cached-state lookup and the
     * response filter, so initParams must run before any of them.
     */
    private DeviceViewBean mDeviceViewBean;

    public static final String TAG = "FloorHeatingFragment";


    @Override
    public void onMoonEvent(MessageEvent msgEvent) {
        // Only type-9 events carry an MqttResponse; a response can list several endpoints, and the
        // loop stops at the first match so the view is redrawn once per response.
        if (msgEvent.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) msgEvent.getContent();
            List<MqttCmd> mListEps = mqttResponse.getEps();
            if (mListEps != null && !mListEps.isEmpty()) {
                for (MqttCmd epData : mListEps) {
                    if (epData.getEpid().equals(mDeviceViewBean.getEpid())) {
                        updateDeviceUI();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_floor_heating;
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public void initView(View parentView) {
        mTv_wendu = findView(R.id.tv_wendu);
        mCircleSeekBar = findView(R.id.circleSeekBar);
        // The bar spans 0..16 and the shown temperature is progress + 15, giving 15..31 ℃; the
        // starting progress 8 shows as 23 ℃.
        mCircleSeekBar.setMax(16);
        mCircleSeekBar.setProgress(8);
        mCircleSeekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircleSeekBar seekBar, long progress, boolean isUser) {
                // Runs while dragging and only updates the label; nothing is sent until the finger
                // is released.
                int temp = (int) seekBar.getProgress() + 15;
                mTv_wendu.setText(temp + "℃");
            }

            @Override
            public void onStartTrackingTouch(CircleSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(CircleSeekBar seekBar) {
                // Example: released at progress 10, this sends setpoint "25" and shows 25℃.
                int temp = (int) seekBar.getProgress() + 15;
                MyApplication.playBtnBeef();
                sendMqttControlDevMsg(OID_SET_TEMP, temp + "");
                mTv_wendu.setText(temp + "℃");
            }
        });

        // Sound effects are off because each handler plays its own beep via playBtnBeef.
        findView(R.id.iv_power_on).setSoundEffectsEnabled(false);
        findView(R.id.iv_power_off).setSoundEffectsEnabled(false);
        findView(R.id.view_shoudong).setSoundEffectsEnabled(false);
        findView(R.id.view_zidong).setSoundEffectsEnabled(false);
        findView(R.id.view_more).setSoundEffectsEnabled(false);

        findView(R.id.iv_power_on).setOnClickListener(this);
        findView(R.id.iv_power_off).setOnClickListener(this);
        findView(R.id.view_shoudong).setOnClickListener(this);
        findView(R.id.view_zidong).setOnClickListener(this);
        findView(R.id.view_more).setOnClickListener(this);

        ImageView iv_shoudong = findView(R.id.iv_shoudong);
        ImageView iv_zidong = findView(R.id.iv_zidong);
        ImageView iv_more = findView(R.id.iv_more);

        mBottomGridViewDialog = new BottomGridViewDialog(mActivity);
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int itemPosition, DeviceIBean deviceIBean) {
                // The chosen dialog item already holds its attribute id and value, so it is sent
                // unchanged.
                sendMqttControlDevMsg(deviceIBean.getOid(), deviceIBean.getVal());
            }
        });
    }


    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            public void handleData() {
                // Fills mListOid with each distinct attribute id once, while the second loop
                // builds the extra-command list.
                mList_othersDeviceCmdBean = new ArrayList<>();
                List<DeviceIBean> deviceIList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean deviceIBean : deviceIList) {
                    String oid = deviceIBean.getOid();
                    if (!mListOid.contains(oid)) {
                        mListOid.add(oid);
                    }
                }

                mList_othersDeviceCmdBean.clear();
                List<String> defaultOidList = Arrays.asList(mDefaultOidArr);
                for (DeviceIBean deviceIBean : deviceIList) {
                    String oid = deviceIBean.getOid();
                    // Mode entries with value 1 or 2 are covered by the manual/automatic buttons;
                    // any other mode value is offered in the dialog. Of the remaining entries,
                    // on/off, setpoint and measured temperature are dropped and the rest are
                    // offered.
                    if (oid.equals(OID_MODE)) {
                        if (!deviceIBean.getVal().equals(mCmdVal_shoudong) && !deviceIBean.getVal().equals(mCmdVal_zidong)) {
                            mList_othersDeviceCmdBean.add(deviceIBean);
                        }
                    } else {
                        if (!defaultOidList.contains(deviceIBean.getOid()) && !deviceIBean.getOid().equals(OID_TEMP)) {
                            mList_othersDeviceCmdBean.add(deviceIBean);
                        }
                    }
                }
            }

            public void handleView() {
                // The query is posted before the first redraw, so the view first shows whatever
                // state is already cached and is corrected when the response arrives.
                sendMqttSearchDevStatusMsg();
                updateDeviceUI();
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        MyApplication.playBtnBeef();
        switch (v.getId()) {
            case R.id.iv_power_on:
                sendMqttControlDevMsg(OID_ON_OFF, mCmdVal_on);
                // The flag changes right away, before the device confirms; the next updateDeviceUI
                // replaces it with the reported state.
                mIsPowerOn = true;
                break;
            case R.id.iv_power_off:
                sendMqttControlDevMsg(OID_ON_OFF, mCmdVal_off);
                mIsPowerOn = false;
                // Switching off blanks the label and returns the bar to its middle position
                // locally.
                mTv_wendu.setText("");
                mCircleSeekBar.setProgress(8);
                break;
            case R.id.view_shoudong:
                sendMqttControlDevMsg(OID_MODE, mCmdVal_shoudong);
                break;
            case R.id.view_zidong:
                sendMqttControlDevMsg(OID_MODE, mCmdVal_zidong);
                break;
            case R.id.view_more:
                // The dialog is refreshed with the current extra-command list each time before it
                // is shown.
                mBottomGridViewDialog.updateUIByState(false, mList_othersDeviceCmdBean, null);
                mBottomGridViewDialog.show();
                break;
        }
    }

    /**
     * 获取设备当前状态(查询)
     */
    private void sendMqttSearchDevStatusMsg() {
        MqttTools mqttTools = MqttTools.getInstance(mActivity);
        // Event type 4611 carries status queries; the request is built for this endpoint's epid.
        MqttRequestSearch mqttRequestSearch_scene = mqttTools.getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch_scene));
    }

    /**
     * 设备控制
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        MqttTools mqttTools = MqttTools.getInstance(mActivity);
        MqttRequestControl mqttRequestControl = mqttTools.getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        // Event type 4612 carries control requests.
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));

        // The delayed query goes through the seek bar's message queue, giving the device one
        // second to apply the change before its state is read back.
        mCircleSeekBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendMqttSearchDevStatusMsg();  // 重新获取设备当前状态
            }
        }, 1000);
    }

    private void updateDeviceUI() {
        // 开关状态
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_ON_OFF);
        // Power counts as on only when a value is cached and it is not "0"; a missing value reads
        // as off.
        mIsPowerOn = !StringUtils.isEmpty(currentDeviceState) && !currentDeviceState.equals(mCmdVal_off);

        // 设置温度
        String currentDeviceTemp = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SET_TEMP);
        if (StringUtils.isEmpty(currentDeviceTemp)) {
            // With no cached setpoint, 15 is used, which maps to progress 0, the bottom of the
            // bar.
            currentDeviceTemp = "15";
        }

        // 开启状态
        if (mIsPowerOn) {
            mTv_wendu.setText(currentDeviceTemp + "℃");
        }

        // 温度控制更新
        int i = Integer.parseInt(currentDeviceTemp) - 15;
        if (mCircleSeekBar.getProgress() != i) {
            mCircleSeekBar.setProgress(i);
        }
    }

}
