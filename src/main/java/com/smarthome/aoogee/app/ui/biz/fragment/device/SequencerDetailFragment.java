/*
 * Shows one device's command items in a grid and sends a control request when an item is tapped.
 * initParams reads the DeviceViewBean from the arguments, and initView must run after it because
 * the title and the requests read that bean. initData fills the shared mList, which the adapter
 * was given in initView, then asks for the device's status. Status responses arriving as events of
 * type 9 redraw the grid when one of them names this device's epid.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.SequencerAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SequencerDetailFragment extends BaseSupportBackFragment {
    /**
     * Argument key under which the caller must store a serializable DeviceViewBean; initParams
     * casts it without a null check.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Items with this oid or OID_SEQUENCER are placed ahead of all other items in the grid.
     */
    public static final String OID_ALL = "22";
    public static final String OID_SEQUENCER = "21";

    private SequencerAdapter mAdapter;
    /**
     * Backing list shared with SequencerAdapter; it is filled in place so the adapter keeps the
     * same reference and only needs notifyDataSetChanged.
     */
    private final List<DeviceIBean> mList = new ArrayList<>();
    private DeviceViewBean mDeviceViewBean;
    private final List<String> mListOid = new ArrayList<>();

    @Override
    public void onMoonEvent(final MessageEvent event) {
        int type = event.getType();
        if (type == 9) {
            MqttResponse deviceRef = (MqttResponse) event.getContent();
            // A response may carry several endpoints; only one whose epid equals this device's
            // epid triggers a refresh.
            List<MqttCmd> cmdList = deviceRef.getEps();
            if (cmdList == null || cmdList.isEmpty()) {
                return;
            }
            for (final MqttCmd cmd : cmdList) {
                String epid = cmd.getEpid();
                if (epid.equals(mDeviceViewBean.getEpid())) {
                    updateDeviceUI();
                    // A single refresh redraws the whole grid, so later matches in the same
                    // response would add nothing.
                    break;
                }
            }
        }
    }

    @Override
    protected void initParams(final Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_sequencer;
    }

    @Override
    public void initView(final View view) {
        MyActionBar ll_top = findView(R.id.myActionBar);
        ll_top.setTitle(mDeviceViewBean.getName());
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            ll_top.showImgRight();
        } else {
            ll_top.hideImgRight();
        }
        GridView gridView = findView(R.id.gridView);
        mAdapter = new SequencerAdapter(mActivity, mList);
        gridView.setAdapter(mAdapter);
        // Tapping an item sends that item's own oid and stored val back to the device, so the grid
        // acts as a set of preset commands.
        mAdapter.setAdapterOnListener(new SequencerAdapter.AdapterOnClickListener() {
            @Override
            public void onClick(DeviceIBean object) {
                sendMqttControlDevMsg(object.getOid(), object.getVal());
            }
        });
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // A device with no command bean or no item list leaves the grid empty, but
                // handleView still requests status and refreshes.
                DeviceCmdBean cmdBean = mDeviceViewBean.getDeviceCmdBean();
                if (cmdBean != null) {
                    List<DeviceIBean> mListData = cmdBean.getmDeviceIList();
                    if (mListData != null) {
                        List<DeviceIBean> mListA = new ArrayList<>();
                        List<DeviceIBean> mListB = new ArrayList<>();
                        // Split into two passes to sort the sequencer items first while keeping
                        // the input order inside each group, e.g. oids 1, 21, 5, 22 end up as 21,
                        // 22, 1, 5.
                        for (DeviceIBean itemBean : mListData) {
                            if (itemBean.getOid().equals(OID_SEQUENCER)
                                || itemBean.getOid().equals(OID_ALL)) {
                                mListA.add(itemBean);
                            } else {
                                mListB.add(itemBean);
                            }
                            if (!mListOid.contains(itemBean.getOid())) {
                                mListOid.add(itemBean.getOid());
                            }
                        }
                        mList.addAll(mListA);
                        mList.addAll(mListB);
                    }
                }
            }

            @Override
            public void handleView() {
                // The list is built in handleData and only handleView touches the adapter, so the
                // grid is refreshed once the data is in place.
                sendMqttSearchDevStatusMsg();
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void viewClickEvent(final View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * 数据更新发送请求指令
     */
    private void sendMqttSearchDevStatusMsg() {
        // The search request is handed off over EventBus as a type 4611 event rather than sent
        // from here; the reply comes back through onMoonEvent.
        MqttRequestSearch requestSearch_scene = MqttTools.getInstance(mActivity)
                .getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, requestSearch_scene));
    }

    /**
     * 控制指令
     */
    public void sendMqttControlDevMsg(final String oid, final String val) {
        // Note the argument order: the request builder takes epid, val, then oid, unlike this
        // method's parameters.
        MqttRequestControl requestControl = MqttTools.getInstance(mActivity)
                .getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        // Posted as a type 4612 event; the grid is not changed here and only redraws when a
        // matching status response arrives.
        EventBus.getDefault().post(new MessageEvent(4612, requestControl));
    }

    private void updateDeviceUI() {
        mAdapter.notifyDataSetChanged();
    }

}
