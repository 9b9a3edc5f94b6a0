/*
 * Shows the state of one inverter device as a scrolling list, with one row per command entry of
 * the DeviceViewBean passed in the arguments. initData copies the device's command entries into
 * mDeviceIList, then asks for the device status and builds the adapter. Each row reads its text
 * from the application's state cache when it is bound, so a refresh redraws every row from the
 * latest cached values. Status replies arrive as type 9 events and go through checkAndUpdateList,
 * which may add a missing row and then refreshes the list.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 逆变器
 */
public class InverterDetailFragment extends BaseSupportBackFragment {

    MyActionBar mMyActionBar;

    private DeviceViewBean mDeviceViewBean;
    /**
     * Rows for the list. The adapter is given this same list object, so an entry added here shows
     * up after the next notifyDataSetChanged.
     */
    private final List<DeviceIBean> mDeviceIList = new ArrayList<>();
    private InverterAdapter mAdapter;
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    RecyclerView recyclerView;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {
            case 9:
                MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
                for (int i = 0; i < mqttResponse.getEps().size(); i++) {
                    MqttCmd mqttCmd = (MqttCmd) mqttResponse.getEps().get(i);
                    if (mDeviceViewBean.getEpid().equals(mqttCmd.getEpid())) {
                        checkAndUpdateList(mqttCmd);
                    }
                }
                break;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The arguments must hold a DeviceViewBean under KEY_DEVICE_BEAN, because later methods
        // use mDeviceViewBean without a null check.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_inverter;
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                // Passes only the epid under this key, with request code 101. This fragment does
                // not override onActivityResult.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
            }
        });
        mMyActionBar.showImgRight();
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Copies each command entry of the device, in its original order, into the list
                // that the adapter will show.
                List<DeviceIBean> list = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean deviceIBean : list) {
                    String value = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
                    StringUtils.isEmpty(value);
                    mDeviceIList.add(deviceIBean);
                }
            }

            @Override
            public void handleView() {
                // The status request is posted before the adapter exists. A reply that arrives
                // first still passes through checkAndUpdateList, which skips the refresh while
                // mAdapter is null.
                sendMqttSearchDevStatusMsg();//进子设备详情就发
                initAdapter();
            }
        });
    }

    static class InverterAdapter extends BaseQuickAdapter<DeviceIBean, BaseViewHolder> {

        public InverterAdapter(int layoutResId, List<DeviceIBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceIBean item) {
            helper.setText(R.id.tv_title, item.getOname());
            String strDate = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), item.getOid());
            if (StringUtils.isEmpty(strDate)) {
                helper.setText(R.id.tv_content, "-");
            } else {
                helper.setText(R.id.tv_content, strDate);
            }
            helper.setVisible(R.id.tv_unit, false);
        }
    }

    private void initAdapter() {
        // The null check lets initAdapter run again without building a second adapter or resetting
        // the layout manager.
        if (mAdapter == null) {
            mAdapter = new InverterAdapter(R.layout.item_sensor_cmd, mDeviceIList);
            recyclerView.setAdapter(mAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            // Adds the spacing only when the view has no decoration yet, so the gaps between rows
            // do not stack up.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new SpaceItemDecoration(8));
            }
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * 判断本地设备列表里面有没有这个返回的命令,有就更新,没有就添加
     */
    private void checkAndUpdateList(MqttCmd deviceCmd) {
        // For example, a reply for oid "3" that matches no row but matches an entry in the
        // device's command list adds that entry. An oid found in neither list adds nothing, but
        // the list is still refreshed.
        boolean hasOid = false;
        for (DeviceIBean deviceIBean : mDeviceIList) {
            if (deviceCmd.getOid().equals(deviceIBean.getOid())) {
                hasOid = true;
                break;
            }
        }
        if (!hasOid) {
            for (DeviceIBean deviceIBean : mDeviceViewBean.getDeviceCmdBean().getmDeviceIList()) {
                if (deviceIBean.getOid().equals(deviceCmd.getOid())) {
                    mDeviceIList.add(deviceIBean);
                    break;
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void sendMqttSearchDevStatusMsg() {
        // Builds a search request for this device's epid and posts it on the EventBus as type
        // 4611. The reply comes back through onMoonEvent.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    public void sendMqttControlDevMsg(String ccid, String value) {
        // The cache is updated before the request is sent, so the next refresh shows the new value
        // even before the device replies.
        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), ccid, value);//直接设置到设备
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), value, ccid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }


    @Override
    public void viewClickEvent(View view) {
    }
}
