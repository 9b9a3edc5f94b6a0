/*
 * Builds the firmware list once: every node of the mesh held by MyApplication, then every
 * non-group device with ctrl type 11 across all zones. The version list is fetched from the
 * platform on open and on refresh, and each epid's current and max version are stored in
 * MyApplication. updateStates derives every entry's state from those stored versions, also on each
 * resume. Only PREPARE entries react to a tap, and only while the epid still maps to a known
 * device.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.norteren.org.testbean.CheckDevVerListResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FirmwareBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.BleFirmwareAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 固件升级
 * Lists the BLE mesh nodes and the CAN devices with their firmware state, from the version list
 * of the platform. A device with a newer firmware opens its detail screen, where the update runs.
 */
public class BleFirmwareUpdateActivity extends BaseSupportActivity {
    RecyclerView recyclerView;
    ImageView ivRefresh;
    BleFirmwareAdapter mAdapter;
    List<FirmwareBean> mList = new ArrayList<>();
    Handler mHandler = new Handler();
    /**
     * True while a version request is outstanding; it blocks a second request and keeps the
     * refresh icon turning.
     */
    boolean isChecking = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ble_firmware_update;
    }

    @Override
    public void initView() {
        findView(R.id.iv_back).setOnClickListener(this);
        ivRefresh = findView(R.id.iv_refresh);
        ivRefresh.setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    public void initData() {
        initList();
        mAdapter = new BleFirmwareAdapter(R.layout.item_ble_firmware, mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                FirmwareBean item = (FirmwareBean) adapter.getItem(position);
                // Entries with no version or already up to date ignore taps without a message.
                if (item.getOtaState() != FirmwareBean.OtaState.PREPARE) {
                    return;
                }
                String epid = getEpid(item);
                if (IndexUtil.getDeviceByEpid(epid) == null) {
                    BdToastUtil.show("设备未绑定");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", epid);
                startActivity(DeviceInfoDetailActivity.class, bundle);
            }
        });
        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An update made on the detail screen shows when coming back.
        if (mAdapter != null) {
            updateStates();
        }
    }

    private void initList() {
        MeshInfo meshInfo = MyApplication.getInstance().getMeshInfo();
        if (meshInfo != null && meshInfo.nodes != null) {
            for (int i = 0; i < meshInfo.nodes.size(); i++) {
                FirmwareBean bean = new FirmwareBean();
                // A FirmwareBean holds either a NodeInfo or a DeviceViewBean; getEpid tells them
                // apart.
                bean.setObject(meshInfo.nodes.get(i));
                mList.add(bean);
            }
        }
        for (int i = 0; i < IndexUtil.getZoneList().size(); i++) {
            List<DeviceViewBean> devices = IndexUtil.getDeviceListByZoneId(IndexUtil.getZoneList().get(i));
            // A zone without devices gives null and is skipped.
            if (devices == null) {
                continue;
            }
            for (int j = 0; j < devices.size(); j++) {
                DeviceViewBean device = devices.get(j);
                // CAN bridge devices are updated through the gateway.
                if ("11".equals(device.getCtrlType()) && "0".equals(device.getGroupFlag())) {
                    FirmwareBean bean = new FirmwareBean();
                    bean.setObject(device);
                    mList.add(bean);
                }
            }
        }
    }

    private static String getEpid(FirmwareBean item) {
        if (item.getObject() instanceof NodeInfo) {
            return ((NodeInfo) item.getObject()).getEpid();
        }
        // Anything that is not a NodeInfo is cast to DeviceViewBean, which holds because initList
        // only adds these two kinds.
        return ((DeviceViewBean) item.getObject()).getEpid();
    }

    private void checkVersion() {
        if (isChecking) {
            return;
        }
        isChecking = true;
        // The icon starts turning before the request; updateImage keeps posting itself until
        // isChecking turns false.
        mHandler.post(new UpdateImageTask(this, ivRefresh));
        AoogeeApi.getInstance().checkDevVersionList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                isChecking = false;
                CheckDevVerListResBean resBean = (CheckDevVerListResBean) object;
                // On a status other than "0" the platform message is shown, but the states are
                // still recomputed from the versions stored earlier.
                if (!"0".equals(resBean.getStatus())) {
                    BdToastUtil.show(resBean.getMsg());
                } else if (resBean.getVersionList() != null) {
                    for (CheckDevVerListResBean.VersionListBean versionBean : resBean.getVersionList()) {
                        // Empty values are not stored, so a blank field leaves the known version
                        // in place.
                        if (!StringUtils.isEmpty(versionBean.getVersion())) {
                            MyApplication.getInstance().setCurrentDeviceVer(versionBean.getEpid(), versionBean.getVersion());
                        }
                        if (!StringUtils.isEmpty(versionBean.getMaxVersion())) {
                            MyApplication.getInstance().setMaxDeviceVersion(versionBean.getEpid(), versionBean.getMaxVersion());
                        }
                    }
                }
                updateStates();
            }

            @Override
            public void onFailure(String code, Object object) {
                // On failure or a network error the states are not recomputed, so the list keeps
                // its previous states.
                isChecking = false;
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                isChecking = false;
            }
        });
    }

    /**
     * No known version, or no firmware on the platform: NO_VER. The newest already installed:
     * NO_NEW_VER. Otherwise PREPARE.
     */
    private void updateStates() {
        for (FirmwareBean item : mList) {
            String epid = getEpid(item);
            String current = MyApplication.getInstance().getCurrentDeviceVer(epid);
            String max = MyApplication.getInstance().getMaxDeviceVer(epid);
            // For current "1.2" and max "1.3", a comparison result below zero gives PREPARE; a max
            // of "0" gives NO_VER, whatever the current version.
            if (StringUtils.isEmpty(current) || StringUtils.isEmpty(max) || "0".equals(max)) {
                item.setOtaState(FirmwareBean.OtaState.NO_VER);
            } else if (CommonToolUtils.compareVersion(current, max) >= 0) {
                item.setOtaState(FirmwareBean.OtaState.NO_NEW_VER);
            } else {
                item.setOtaState(FirmwareBean.OtaState.PREPARE);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the refresh icon a step at a time while the versions are being fetched.
     */
    private void updateImage(ImageView iv) {
        if (isChecking && !isFinishing()) {
            // 30 degrees every 100 ms makes one full turn in 12 steps, 1.2 seconds; the modulo
            // keeps the angle between 0 and 330.
            iv.setRotation((iv.getRotation() + 30) % 360);
            mHandler.postDelayed(new UpdateImageTask(this, iv), 100);
        } else {
            // Once the check ends or the screen is finishing, the icon returns upright and nothing
            // more is posted.
            iv.setRotation(0);
        }
    }

    /**
     * Entry point for UpdateImageTask.
     */
    static void access$3000(BleFirmwareUpdateActivity activity, ImageView iv) {
        activity.updateImage(iv);
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_refresh:
                checkVersion();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending rotation tasks so none runs after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
