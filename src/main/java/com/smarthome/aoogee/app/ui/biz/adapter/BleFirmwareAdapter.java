/*
 * Lists firmware update rows, where each FirmwareBean wraps either a NodeInfo or a DeviceViewBean.
 * convert dispatches on that runtime type, and an object of any other type gets no binding. Both
 * paths set the name, the current version from MyApplication, a white device icon and an OTA
 * status label. Both write PREPARE back into an item whose OTA state is null, so binding changes
 * the data.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FirmwareBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.util.List;

public class BleFirmwareAdapter extends BaseQuickAdapter<FirmwareBean, BaseViewHolder> {

    public BleFirmwareAdapter(int layoutResId, List<FirmwareBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FirmwareBean item) {

        // The order of the checks decides which path runs; a null object matches neither branch
        // and the row is left unbound.
        if (item.getObject() instanceof NodeInfo) {
            convertNodeInfo(helper, item);
        } else if (item.getObject() instanceof DeviceViewBean) {
            convertCan(helper, item);
        }
    }

    private void convertNodeInfo(BaseViewHolder helper, FirmwareBean item) {
        NodeInfo nodeInfo = (NodeInfo) item.getObject();
        String deviceName = null;
        // The node is resolved to a bound device by epid. When no device is found, the row shows
        // the unbound name, the "no version" text and a fixed icon from deviceIconMap_white.
        DeviceViewBean device = IndexUtil.getDeviceByEpid(nodeInfo.getEpid());
        if (device == null) {
            deviceName = "(unbound)";
            helper.setText(R.id.tv_version, "no version");
            String url = CommonToolUtils.deviceIconMap_white.get("02");
            GlideUtil.loadImageFromAssert(getContext(), url, (ImageView) helper.getView(R.id.iv));
        } else {
            deviceName = device.getName();
            // The version shown is the current one MyApplication records for the device's epid.
            String ver = MyApplication.getInstance().getCurrentDeviceVer(device.getEpid());
            helper.setText(R.id.tv_version, "版本号: " + ver);
            String url = CommonToolUtils.getIconByEtypeModelWhite(device.getEtype(), device.getModel());
            GlideUtil.loadImageFromAssert(getContext(), url, (ImageView) helper.getView(R.id.iv));

            String latestver = device.getVersion();
            String deviceVer = StoreAppMember.getInstance().getLatestVer(getContext(), device.getModel());
        }

        helper.setText(R.id.tv_name, deviceName);
        TextView ota = helper.getView(R.id.tv_ota);
        // Alpha is reset before the switch. Without this, INSTALL_FAIL, which sets no alpha, would
        // keep a recycled row's 0.7.
        ota.setAlpha(1.0f);
        // A null OTA state is stored as PREPARE on the item itself, so the switch never sees null
        // and later binds find PREPARE.
        if (item.getOtaState() == null) {
            item.setOtaState(FirmwareBean.OtaState.PREPARE);
        }
        switch (item.getOtaState()) {
            case NO_VER:
                ota.setText("无新版本");
                ota.setAlpha(0.7f);
                break;
            case NO_NEW_VER:
                ota.setText("已是最新");
                ota.setAlpha(0.7f);
                break;
            case PREPARE:
                ota.setText("更新固件");
                ota.setAlpha(1.0f);
                break;
            case INSTALLED:
                ota.setText("已完成");
                ota.setAlpha(0.7f);
                break;
            case INSTALL_FAIL:
                ota.setText("安装失败");
                break;
        }
    }

    /**
     * Binds a row whose object is a DeviceViewBean, so there is no unbound case. It uses the same
     * state-to-label and alpha mapping as convertNodeInfo, so a change to that mapping has to be
     * made in both methods.
     */
    private void convertCan(BaseViewHolder helper, FirmwareBean item) {
        DeviceViewBean nodeBean = (DeviceViewBean) item.getObject();
        String deviceName = nodeBean.getName();
        String ver = MyApplication.getInstance().getCurrentDeviceVer(nodeBean.getEpid());
        // The version prefix here is "version: ", while the node path uses "版本号: ".
        helper.setText(R.id.tv_version, "version: " + ver);

        String url = CommonToolUtils.getIconByEtypeModelWhite(nodeBean.getEtype(), nodeBean.getModel());
        GlideUtil.loadImageFromAssert(getContext(), url, (ImageView) helper.getView(R.id.iv));

        helper.setText(R.id.tv_name, deviceName);
        TextView ota = helper.getView(R.id.tv_ota);
        // This reset matters for the same reason as in convertNodeInfo: INSTALL_FAIL sets no alpha
        // of its own.
        ota.setAlpha(1.0f);
        if (item.getOtaState() == null) {
            item.setOtaState(FirmwareBean.OtaState.PREPARE);
        }
        switch (item.getOtaState()) {
            case NO_VER:
                ota.setText("无新版本");
                ota.setAlpha(0.7f);
                break;
            case NO_NEW_VER:
                ota.setText("已是最新");
                ota.setAlpha(0.7f);
                break;
            case PREPARE:
                ota.setText("更新固件");
                ota.setAlpha(1.0f);
                break;
            case INSTALLED:
                ota.setText("已完成");
                ota.setAlpha(0.7f);
                break;
            case INSTALL_FAIL:
                ota.setText("安装失败");
                break;
        }
    }

}
