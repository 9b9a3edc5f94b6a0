/*
 * Shows the command list of a device passed in the fragment's arguments as a four-column grid and
 * turns each tapped cell into an MQTT control request. initParams reads the DeviceViewBean.
 * initData then loads its command list in the handleData step of handleTimeConsumingOperation and
 * builds the adapter in handleView. Requests are not published here: they are posted on the
 * default EventBus as a MessageEvent of type 4612 carrying the request built by MqttTools.
 * Incoming events of type 9 whose endpoint matches this device's epid call updateDeviceUI.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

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
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.MatrixDetailAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.BottomGridViewDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 矩阵
 */
public class MatrixFragment extends BaseSupportBackFragment {

    public static final String TAG = "MatrixFragment";

    /**
     * The caller must store a Serializable DeviceViewBean under this key; without it
     * mDeviceViewBean is null and initData fails when it asks for the command list.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    private GridView gridView;
    private BottomGridViewDialog mBottomGridViewDialog;

    /*widget bean model*/
    private DeviceViewBean mDeviceViewBean;/*传进来的设备bean*/
    /**
     * Created once by initAdapter and bound to mList.
     */
    MatrixDetailAdapter mAdapter;
    private List<DeviceIBean> mList;
    private boolean mIsPowerOn; /*电源标志位*/

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_matrix;
    }

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        // Reads from getArguments() rather than the arguments parameter; the cast fails if the
        // stored value is not a DeviceViewBean.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public void initView(View view) {
        gridView = findView(R.id.gridView);
    }

    @Override
    public void initData() {
        // The list is set in handleData before handleView builds the adapter, so the adapter is
        // always constructed with the loaded list.
        handleTimeConsumingOperation(
                new TimeConsumingOperationListener() {
                    @Override
                    public void handleData() {
                        mList = new ArrayList<>();
                        // The placeholder ArrayList is replaced at once, so mList is whatever the
                        // bean's command bean returns.
                        mList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                    }

                    @Override
                    public void handleView() {
                        initAdapter();
                    }
                });
    }

    private void addOpenAndClose() {
        DeviceIBean openBean = new DeviceIBean();
        openBean.setCtype("17");
        openBean.setOid("2");
        openBean.setOname("开关");
        openBean.setVal("1");
        openBean.setName("打开");
        openBean.setDtype("2");
        openBean.setId("10");
        mList.add(openBean);

        DeviceIBean closeBean = new DeviceIBean();
        closeBean.setCtype("17");
        closeBean.setOid("2");
        closeBean.setOid("开关");
        closeBean.setVal("0");
        closeBean.setName("关闭");
        closeBean.setDtype("2");
        closeBean.setId("9");
        mList.add(closeBean);
    }


    //初始化点击监听
    private void initAdapter() {
        // The guard keeps a second initData call from creating another adapter or registering
        // another click listener.
        if (mAdapter == null) {
            mAdapter = new MatrixDetailAdapter(mActivity, mList);
            gridView.setAdapter(mAdapter);
            gridView.setNumColumns(4);
            mAdapter.setAdapterOnListener(new MatrixDetailAdapter.AdapterOnClickListener() {
                @Override
                public void onClick(DeviceIBean beanI) {
                    // Each cell carries its own operation id and value. A bean with oid "2" and
                    // val "1" sends operation 2 with value 1 to this device's epid.
                    sendMqttControlDevMsg(beanI.getOid(), beanI.getVal());
                }
            });
        }
    }

    @Override
    public void viewClickEvent(View v) {
        // Plays the button sound only; no view is handled by id here.
        MyApplication.playBtnBeef();

    }


    @Override
    public void onMoonEvent(MessageEvent event) {
        // Every event type other than 9 is ignored.
        switch (event.getType()) {
            case 9:
                MqttResponse mqtt = (MqttResponse) event.getContent();
                List<MqttCmd> ops = mqtt.getEps();
                if (null != ops && !ops.isEmpty()) {
                    for (MqttCmd cmd : ops) {
                        // Returns after the first matching endpoint, so one response refreshes the
                        // UI at most once; a cmd with a null epid would throw here.
                        if (cmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                            updateDeviceUI();
                            return;
                        }
                    }
                }
                break;
        }
    }


    private void sendMqttSearchDevStatusMsg() {
        MqttRequestSearch qs = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, qs));
    }

    public void sendMqttControlDevMsg(String oid, String val) {
        // MqttTools takes the value before the operation id, the reverse of this method's
        // parameter order.
        MqttRequestControl qc = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, qc));
    }

    private void updateDeviceUI() {
    }
}
