/*
 * Shows the devices a scene controls and lets the user switch or adjust them over MQTT. The
 * arguments supply a scene device and a list of scene endpoint entries. initData matches each
 * entry's epid against the stored home tree and keeps one DeviceCmdBean per epid. It then copies
 * the scene's values onto the matching oids, and only after that does handleView build the adapter
 * and start the status queries. Replies arriving as type-9 events refresh power and position
 * values in place, and adapter actions are posted as type-4612 control events.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.SceneEpsBean;
import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.SceneDetailAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SceneDetailFragment extends BaseSupportBackFragment {

    /**
     * Bundle keys read in initParams; the scene list must be stored as a Parcelable ArrayList
     * under the second key.
     */
    public final static String KEY_DEVICE_I_BEAN = "keyDeviceIBean";
    public final static String KEY_SCENE_BEAN_LIST = "keyLinkageList";
    MyActionBar mMyActionBar;
    ListView listView;
    DeviceIBean deviceIBean;
    SceneDetailAdapter mAdapter;
    ArrayList<SceneEpsBean> arrayList;
    /**
     * Backing list for the adapter; the status-query runnable and updateAdapterUI both iterate it,
     * so it must be filled before either runs.
     */
    List<DeviceCmdBean> deviceCmdList = new ArrayList<>();
    /**
     * Keyed by epid, so several scene entries for one endpoint (e.g. oid 1 and oid 6 of the same
     * device) collapse into one row.
     */
    Map<String, DeviceCmdBean> deviceCmdBeanMap = new HashMap<>();
    public final static String OID_POWER = "1";

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        if (getArguments() != null) {
            deviceIBean = (DeviceIBean) bundle.getSerializable(KEY_DEVICE_I_BEAN);
            arrayList = bundle.getParcelableArrayList(KEY_SCENE_BEAN_LIST);
        }
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                pop();
            }
        });

        listView = findView(R.id.listView);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_scene_detail;
    }

    @Override
    public void initData() {
        // initData assumes initParams found a DeviceIBean and a scene list; otherwise this line or
        // the loop below throws.
        mMyActionBar.setTitle(deviceIBean.getName());

        handleTimeConsumingOperation(new TimeConsumingOperationListener() {

            @Override
            public void handleData() {
                for (SceneEpsBean bean : arrayList) {
                    DeviceCmdBean deviceCmdBean = getDeviceCmdBean(bean);
                    // Entries with no matching device in the home tree, and devices whose etype is
                    // "01", are left out of the list.
                    if (deviceCmdBean != null && !"01".equals(deviceCmdBean.getEtype())) {
                        deviceCmdBeanMap.put(deviceCmdBean.getEpid(), deviceCmdBean);
                    }
                }
                // Row order follows the HashMap's iteration order, not the order of the scene
                // entries.
                for (DeviceCmdBean bean : deviceCmdBeanMap.values()) {
                    deviceCmdList.add(bean);
                }
                // Applies each scene entry's value to the device oid it names, e.g. an entry with
                // epid E, oid "6", val "50" sets the oid-6 DeviceIBean of device E to "50";
                // entries naming an oid the device lacks change nothing.
                for (DeviceCmdBean bean : deviceCmdList) {
                    for (SceneEpsBean sceneEpsBean : arrayList) {
                        if (bean.getEpid().equals(sceneEpsBean.getEpid())) {
                            for (DeviceIBean deviceIBean : bean.getmDeviceIList()) {
                                if (deviceIBean.getOid().equals(sceneEpsBean.getOid())) {
                                    deviceIBean.setVal(sceneEpsBean.getVal());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void handleView() {
                initAdapter();
                // Queries are started only here, after deviceCmdList is complete and mAdapter
                // exists for updateAdapterUI to notify.
                ThreadPoolUtil.execute(runnable);
            }
        });


    }

    private void initAdapter() {
        mAdapter = new SceneDetailAdapter(mActivity, deviceCmdList);
        listView.setAdapter(mAdapter);
        mAdapter.setListener(new SceneDetailAdapter.SceneListener() {
            @Override
            public void onSwitch(DeviceCmdBean deviceCmdBean, boolean b) {
                // etype is parsed as hex, so "0A" gives 10 and a non-hex etype throws. Switching
                // on sends oid "2" val "1" for etype 3 and oid "1" val "0" for any other type;
                // switching off always sends oid "1" val "1".
                if (b) {
                    int etype = Integer.parseInt(deviceCmdBean.getEtype(), 16);
                    if (etype == 3) {
                        sendMqttControlDevMsg(deviceCmdBean, "2", "1");
                    } else {
                        sendMqttControlDevMsg(deviceCmdBean, "1", "0");
                    }
                } else {
                    sendMqttControlDevMsg(deviceCmdBean, "1", "1");
                }
            }

            @Override
            public void onControl(DeviceCmdBean deviceCmdBean, String oid, String val) {
                sendMqttControlDevMsg(deviceCmdBean, oid, val);
            }

            @Override
            public void onCheck(DeviceCmdBean deviceCmdBean, String oid, String val, boolean b) {

            }
        });
    }

    /**
     * Walks floors, zones and devices in stored order and returns the first device whose epid
     * matches, or null. Each device visited up to the match gets its zone id and name stamped onto
     * its DeviceIBeans. The whole tree is re-walked for every scene entry.
     */
    private DeviceCmdBean getDeviceCmdBean(SceneEpsBean sceneEpsBean) {
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
        int floorSize = homeBean.getFloorBeanList().size();
        for(int x=0; x<floorSize; x++) {
            FloorBean floorBean = homeBean.getFloorBeanList().get(x);
            int zoneCount = floorBean.getmZoneList().size();
            for(int y=0; y<zoneCount; y++) {
                ZoneBean zoneBean = floorBean.getmZoneList().get(y);
                int deviceCmdcount = zoneBean.getmDeviceCmdList().size();
                for(int z=0; z<deviceCmdcount; z++) {
                    DeviceCmdBean deviceCmdBean = zoneBean.getmDeviceCmdList().get(z);
                    int n = deviceCmdBean.getmDeviceIList().size();
                    for(int m=0; m<n; m++) {
                        DeviceIBean deviceIBean = deviceCmdBean.getmDeviceIList().get(m);
                        deviceIBean.setZoneId(zoneBean.getId());
                        deviceIBean.setZoneName(zoneBean.getName());
                    }
                    if(deviceCmdBean.getEpid().equals(sceneEpsBean.getEpid())) {
                        return deviceCmdBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Posts one status query per listed device, pausing 50 ms between them; an interrupt is only
     * printed and the loop goes on.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            for (DeviceCmdBean bean : deviceCmdList) {
                sendMqttSearchDevStatusMsg(bean.getEpid());
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        // Type 9 carries an MqttResponse; each endpoint command in it triggers one row refresh,
        // and a null or empty list does nothing.
        if(messageEvent.getType() == 9) {
            MqttResponse response = (MqttResponse) messageEvent.getContent();
            List<MqttCmd> cmdList = response.getEps();
            if(cmdList != null && !cmdList.isEmpty()) {
                for(MqttCmd mqttCmd : cmdList) {
                    updateAdapterUI(mqttCmd);
                }
            }
        }
    }

    private void sendMqttSearchDevStatusMsg(String epid) {
        // Wraps the scene status request for this epid and posts it on the default EventBus as
        // type 4611.
        MqttRequestSearch mqttRequestSearch_scene = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(epid);
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch_scene));

    }

    public void sendMqttControlDevMsg(DeviceCmdBean bean, String oid, String val) {
        // Note that getMqttRequestControl takes the value before the oid, the reverse of this
        // method's parameters.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl( bean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }
    //开关（oid=1）、位置（oid=6）
    private void updateAdapterUI(MqttCmd mqttCmd) {
        // Values come from the application's stored device state for this epid, not from mqttCmd
        // itself; only DeviceIBeans with oid "1" or "6" are overwritten.
        String onOffState = MyApplication.getInstance().getCurrentDeviceState(mqttCmd.getEpid(), OID_POWER);
        String locationVal = MyApplication.getInstance().getCurrentDeviceState(mqttCmd.getEpid(), "6");

        for(DeviceCmdBean bean : deviceCmdList) {
            if (bean.getEpid().equals(mqttCmd.getEpid())) {
                for (DeviceIBean deviceIBean : bean.getmDeviceIList()) {
                    if (OID_POWER.equals(deviceIBean.getOid())) {
                        deviceIBean.setVal(onOffState);
                    } else if("6".equals(deviceIBean.getOid())) {
                        deviceIBean.setVal(locationVal);
                    }
                }
            }
        }
        // The adapter is refreshed even when no listed device matched the epid.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void viewClickEvent(View view) {

    }
}
