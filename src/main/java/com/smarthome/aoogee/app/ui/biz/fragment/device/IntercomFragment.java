/*
 * Takes the device bean from the fragment arguments, titles the action bar with its name and fills
 * a grid with the device's command entries. Tapping an entry plays the button sound and posts a
 * control request, built from the entry's oid and val, on the event bus as type 4612. The
 * more-icon opens DeviceInfoDetailActivity with request code 101 and is shown only to accounts
 * with edit permission.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.MatrixDetailAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频对讲
 * Lists the commands the intercom device offers and sends the one tapped.
 */
public class IntercomFragment extends BaseSupportBackFragment {
    private static final String KEY_DEVICE_BEAN = "key_device_bean";

    private DeviceViewBean mDeviceViewBean;
    private final List<DeviceIBean> mList = new ArrayList<>();

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        // Reads getArguments() rather than the passed arguments; the bean has to be present, since
        // initView uses it without a null check.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_intercom;
    }

    @Override
    public void initView(View view) {
        MyActionBar myActionBar = findView(R.id.myActionBar);
        myActionBar.setTitle(mDeviceViewBean.getName());
        myActionBar.setRightImg(R.mipmap.icon_more_white);
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                // The key string is used as it stands, the same as the one
                // BleFirmwareUpdateActivity passes to DeviceInfoDetailActivity.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
            }
        });
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            myActionBar.showImgRight();
        } else {
            myActionBar.hideImgRight();
        }
        DeviceCmdBean cmdBean = mDeviceViewBean.getDeviceCmdBean();
        // A device with no command bean or no list leaves the grid empty rather than failing.
        if (cmdBean != null && cmdBean.getmDeviceIList() != null) {
            mList.addAll(cmdBean.getmDeviceIList());
        }
        MatrixDetailAdapter adapter = new MatrixDetailAdapter(mActivity, mList);
        adapter.setAdapterOnListener(new MatrixDetailAdapter.AdapterOnClickListener() {
            @Override
            public void onClick(DeviceIBean device) {
                MyApplication.playBtnBeef();
                sendMqttControlDevMsg(device.getOid(), device.getVal());
            }
        });
        GridView gridView = findView(R.id.gridView);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
    }

    @Override
    public void viewClickEvent(View v) {
    }

    private void sendMqttControlDevMsg(String oid, String val) {
        MqttRequestControl requestControl = MqttTools.getInstance(mActivity)
                .getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, requestControl));
    }
}
