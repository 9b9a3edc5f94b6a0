/*
 * Binds camera rows of two kinds: EZVIZ devices, which show a name, a cover or icon, a play marker
 * and the current camera's name, and unbound AOGE entries, which show placeholders. The host tells
 * the adapter which device is playing with setPlayingDeviceSerial and which camera channel each
 * device is on with setCurrentPosition. convert reads both when it binds a row, so the host must
 * refresh the rows after changing them.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.bean.MonitorBean;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorAdapter extends BaseQuickAdapter<MonitorBean, BaseViewHolder> {

    /**
     * Selected camera index per device serial; a serial with no entry means camera 0.
     */
    private final Map<String, Integer> posMap = new HashMap<>();
    /**
     * Empty means nothing is playing, so no row gets the selected play icon.
     */
    private String mPlayingDeviceSerial = "";

    public MonitorAdapter(int layoutResId, List<MonitorBean> data) {
        super(layoutResId, data);
    }

    public void setPlayingDeviceSerial(String deviceSerial) {
        mPlayingDeviceSerial = deviceSerial;
    }

    public String getPlayingDeviceSerial() {
        return mPlayingDeviceSerial;
    }

    /**
     * Only records the index; the row's camera name changes on its next bind.
     */
    public void setCurrentPosition(String deviceSerial, int position) {
        posMap.put(deviceSerial, position);
    }

    @Override
    protected void convert(BaseViewHolder helper, MonitorBean item) {

        // Each branch sets both layouts' visibility because views are recycled; a data type other
        // than these two leaves the row's views as a previous bind left them.
        if (item.getDataType() == MonitorBean.DATA_TYPE.EZVIZ) {
            helper.findView(R.id.ll_device_bound).setVisibility(View.VISIBLE);
            helper.findView(R.id.ll_device_no_bind).setVisibility(View.GONE);
            loadEzvizMonitor(helper, item);
        } else if (item.getDataType() == MonitorBean.DATA_TYPE.AOGE) {
            helper.findView(R.id.ll_device_bound).setVisibility(View.GONE);
            helper.findView(R.id.ll_device_no_bind).setVisibility(View.VISIBLE);
            loadAogeMonitor(helper, item);
        }
    }

    private void loadAogeMonitor(BaseViewHolder helper, MonitorBean item) {
        // Shows a fixed "not bound" label and a dash in place of a camera name.
        helper.setText(R.id.tv_name, "未绑定设备");
        helper.setText(R.id.tv_camera_name, "-");
    }

    private void loadEzvizMonitor(BaseViewHolder helper, MonitorBean item) {

        EZDeviceInfo ezDeviceInfo = item.getDeviceInfo();

        helper.setText(R.id.tv_name, ezDeviceInfo.getDeviceName());

        // Serials are compared ignoring case, and an empty playing serial never matches.
        if (!StringUtils.isEmpty(mPlayingDeviceSerial) && mPlayingDeviceSerial.equalsIgnoreCase(ezDeviceInfo.getDeviceSerial())) {
            helper.setImageResource(R.id.iv_play, R.mipmap.ic_play_new_sel);
        } else {
            helper.setImageResource(R.id.iv_play, R.mipmap.ic_play_new_nor);
        }

        // With more than one camera, the device cover is loaded from its URL; with one or none, a
        // fixed monitor icon is shown.
        if (ezDeviceInfo.getCameraNum() > 1) {
            ImageView ivImg = helper.getView(R.id.iv_img);
            GlideUtil.loadImage(ezDeviceInfo.getDeviceCover(), ivImg);
        } else {
            helper.setImageResource(R.id.iv_img, R.mipmap.ic_monitor_icon_monitor);
        }

        try {
            // For example, a device with two cameras and no entry in posMap shows camera 0's name;
            // an entry of 1 shows the second camera.
            Integer pos = posMap.get(ezDeviceInfo.getDeviceSerial());
            pos = pos == null ? 0 : pos;
            EZCameraInfo ezCameraInfo = ezDeviceInfo.getCameraInfoList().get(pos);
            helper.setText(R.id.tv_camera_name, ezCameraInfo.getCameraName());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            helper.setText(R.id.tv_camera_name, "");
        }
    }
}
