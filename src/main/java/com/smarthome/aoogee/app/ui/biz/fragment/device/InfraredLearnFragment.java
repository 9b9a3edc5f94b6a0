/*
 * Runs infrared learning for one device. Opening the screen posts a start-learning request, and
 * destroying the fragment posts the matching stop request. In between, type 9 responses are
 * scanned for this device's learning values. When values arrive, the screen closes by pop or by
 * finishing its activity, depending on is_pop, and the air-conditioner matching page opens with
 * the learned code numbers; a value of -1 only shows a toast.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestIrstudy;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 红外学习
 */
public class InfraredLearnFragment extends BaseSupportBackFragment {
    private static final int CODE_REQUEST_MATCHING = 100;
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Oid that marks learning results among a response's entries.
     */
    private static final String OID_IR_STUDY = "254";

    /**
     * Numbers parsed from idList and passed to the matching page as its code groups.
     */
    private int[] ids;
    private List<String> idList = new ArrayList<>();
    private DeviceViewBean mDeviceViewBean;
    MyActionBar myActionBar;
    /**
     * From the "is_pop" argument, default true: pop this fragment if true, otherwise finish its
     * activity.
     */
    boolean isPop;

    /**
     * Cleared after the first success, so later responses do not open the matching page again.
     */
    boolean isFirstEnter = true;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {
            case 9:
                // Type 9 carries an MqttResponse; only entries with this device's epid and oid 254
                // are used.
                MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
                boolean isLearnSuccess = false;
                List<MqttCmd> epsList = mqttResponse.getEps();
                if (epsList != null && !epsList.isEmpty()) {
                    // Replaced only when the response has entries, so an empty response keeps the
                    // previous values.
                    idList = new ArrayList<>();
                    for (MqttCmd mqttCmd : epsList) {
                        if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid()) && mqttCmd.getOid().equals(OID_IR_STUDY)) {
                            //无匹配码库，无法红外学习
                            if ("-1".equals(mqttCmd.getVal())) {
                                BdToastUtil.show("无匹配码库，无法红外学习");
                                return;
                            }
                            isLearnSuccess = true;
                            idList.add(mqttCmd.getVal());
                        }
                    }
                }
                ids = new int[idList.size()];
                for (int i = 0; i < idList.size(); i++) {
                    // Each value must be a decimal integer string; e.g. ["12","40"] gives ids {12,
                    // 40}, and a non-number throws NumberFormatException.
                    ids[i] = Integer.parseInt(idList.get(i));
                }
                if (isLearnSuccess && isFirstEnter) { //学习成功
                    isFirstEnter = false;
                    if (isPop) {
                        pop();
                    } else {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    // 跳转匹配红外码
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, mDeviceViewBean);
                    bundle.putString("key_fragment", "AirConditionerMatching");
                    bundle.putIntArray("key_code_group_number_array", ids);
                    bundle.putBoolean("is_pop", false);
                    startActivity(FullFrameLayoutActivity.class, bundle);
                }
                break;
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_infrared_learn;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        // Swipe-back is enabled only when this screen closes by popping.
        isPop = getArguments().getBoolean("is_pop", true);
        setSwipeBackEnable(isPop);
    }

    @Override
    public void initView(View view) {
        myActionBar = findView(R.id.myActionBar);
    }

    @Override
    public void initData() {
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });
        myActionBar.setTitle(mDeviceViewBean.getName() + "的红外学习");
        // Learning starts each time initData runs.
        startInfraredLearning();
    }

    @Override
    public void viewClickEvent(View v) {

    }

    /**
     * 开始红外学习
     */
    private void startInfraredLearning() {
        BdToastUtil.show("开始红外学习");
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity)
                .getMqttRequestIrstudy(mDeviceViewBean.getEpid(), true);
        // Posted as event type 4614 with the flag true; endInfraredLearning posts the same type
        // with false.
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));
    }

    /**
     * 结束红外学习
     */
    private void endInfraredLearning() {
        BdToastUtil.show("结束红外学习");
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(), false);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Learning is stopped whenever the fragment is destroyed, including after a successful
        // result.
        endInfraredLearning();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any non-OK result pops this screen. An OK result for CODE_REQUEST_MATCHING is passed on
        // as an empty OK bundle before popping; OK results for other codes do nothing.
        if (resultCode != RESULT_OK) {
            pop();
            return;
        }
        if (requestCode == CODE_REQUEST_MATCHING) {
            Bundle bundle = new Bundle();
            setFragmentResult(RESULT_OK, bundle);
            pop();
        }
    }
}
