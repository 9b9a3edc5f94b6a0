/*
 * Shows a grid of colour-light scenes: eleven built-in entries with ids "1" to "11", followed by
 * the saved scenes fetched from the server for this device. Tapping a scene posts a system-scene
 * command over MQTT carrying that scene's pid. The settings cell opens
 * ColouredLightsSceneMgrFragment for the same device. The device bean comes from the parent
 * ColouredLightsDetailFragment in initData's data step, and the server query runs in the following
 * view step, once that bean is set.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.ColouredLightPlan;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.ColouredSceneAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 场景页面
 */

public class ColouredLightsTab4Fragment extends BaseFragment {
    private ColouredSceneAdapter mAdapter;
    /**
     * Final because the scene adapter holds this same list; it is refilled in place and followed
     * by notifyDataSetChanged.
     */
    private final List<ColouredLightPlan> mList = new ArrayList<>();
    private DeviceViewBean mDeviceViewBean;
    private final static String OID_QINGJING_SYSTEM = "6";//系统情景
    private ColouredLightsDetailFragment lightDetailFragment;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
    }

    @Override
    public void initView(View view) {
        // Filled before the adapter is built, so the grid shows the built-in scenes before any
        // server reply arrives.
        resetPlanData();
        GridView gridView = findView(R.id.gridView);
        gridView.setNumColumns(4);
        mAdapter = new ColouredSceneAdapter(mActivity, mList);
        gridView.setAdapter(mAdapter);
        mAdapter.setAdapterOnListener(new ColouredSceneAdapter.AdapterOnClickListener() {
            @Override
            public void onClick(ColouredLightPlan colouredLightPlan) {
                // The scene's pid is the command value: "1" to "11" for the built-in entries, and
                // the plan's own pid for fetched ones.
                sendMqttControlDevMsg(OID_QINGJING_SYSTEM, colouredLightPlan.getPid());
            }

            @Override
            public void onClickSetting() {
                // The cast requires the parent to be a ColouredLightsDetailFragment. The new page
                // is pushed through the parent's start and receives the device epid under
                // "key_device_epid".
                ColouredLightsDetailFragment parentFragment = (ColouredLightsDetailFragment) getParentFragment();
                ColouredLightsSceneMgrFragment startFragment = new ColouredLightsSceneMgrFragment();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("key_device_epid", mDeviceViewBean.getEpid());
                startFragment.setArguments(mBundle);
                parentFragment.start(startFragment);
            }
        });

    }


    @Override
    public void initData() {
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                ColouredLightsDetailFragment parentFragment = (ColouredLightsDetailFragment) getParentFragment();
                mDeviceViewBean = parentFragment.getDeviceViewBean();

            }

            @Override
            public void handleView() {
                // The query runs here, after handleData has set mDeviceViewBean, because the
                // request needs its epid.
                queryColouredLightPlan();
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Clears the list and re-adds the eleven built-in scenes in fixed order, ids "1" to "11".
     * Server plans are appended after them.
     */
    public void resetPlanData() {
        mList.clear();
        ColouredLightPlan colouredLightPlan = new ColouredLightPlan("五彩缤纷", "五彩缤纷", "1");
        ColouredLightPlan colouredLightPlan2 = new ColouredLightPlan("姹紫嫣红", "姹紫嫣红", "2");
        ColouredLightPlan colouredLightPlan3 = new ColouredLightPlan("红飞翠舞", "红飞翠舞", "3");
        ColouredLightPlan colouredLightPlan4 = new ColouredLightPlan("黄旗紫盖", "黄旗紫盖", "4");
        ColouredLightPlan colouredLightPlan5 = new ColouredLightPlan("姚黄魏紫", "姚黄魏紫", "5");
        ColouredLightPlan colouredLightPlan6 = new ColouredLightPlan("五光十色", "五光十色", "6");
        ColouredLightPlan colouredLightPlan7 = new ColouredLightPlan("赤蓝辉映", "赤蓝辉映", "7");
        ColouredLightPlan colouredLightPlan8 = new ColouredLightPlan("枫林如火", "枫林如火", "8");
        ColouredLightPlan colouredLightPlan9 = new ColouredLightPlan("绿水青山", "绿水青山", "9");
        ColouredLightPlan colouredLightPlan10 = new ColouredLightPlan("流星赶月", "流星赶月", "10");
        ColouredLightPlan colouredLightPlan11 = new ColouredLightPlan("绚丽多彩", "绚丽多彩", "11");
        mList.add(colouredLightPlan);
        mList.add(colouredLightPlan2);
        mList.add(colouredLightPlan3);
        mList.add(colouredLightPlan4);
        mList.add(colouredLightPlan5);
        mList.add(colouredLightPlan6);
        mList.add(colouredLightPlan7);
        mList.add(colouredLightPlan8);
        mList.add(colouredLightPlan9);
        mList.add(colouredLightPlan10);
        mList.add(colouredLightPlan11);

    }

    /**
     * 获取彩灯模式
     */
    private void queryColouredLightPlan() {
        AoogeeApi.getInstance().queryColouredLightPlan(mDeviceViewBean.getEpid(), mActivity,new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object object) {
                        // Resetting first drops any earlier server plans, so a repeated query does
                        // not duplicate them. A null result leaves only the built-in scenes.
                        resetPlanData();
                        List<ColouredLightPlan> colouredLightPlans = (List<ColouredLightPlan>) object;
                        if (colouredLightPlans != null) {
                            mList.addAll(colouredLightPlans);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String code, Object object) {
                        // The "(-2)" suffix is the only thing that tells this failure toast apart
                        // from the network-error toast.
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
                    }

                    @Override
                    public void onNetworkError() {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                    }
                }
        );
    }

    /**
     * 推送灯光控制指令
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        //发送给网关
        MqttTools mqttTools = MqttTools.getInstance(mActivity);
        // Builds the request for this device's epid and posts it on the EventBus with event code
        // 4612. It needs mDeviceViewBean, which initData sets.
        MqttRequestControl mqttRequestControl = mqttTools.getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_coloured_light_tab4;
    }
}
