/*
 * Lists camera devices by name and online status, and highlights the row whose serial matches the
 * playing device. Calling setPlayingDeviceSerial stores the serial and redraws the list.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

/**
 * 视频列表
 */

public class CameraListAdapter extends BaseQuickAdapter<EZDeviceInfo, BaseViewHolder> {
    private List<EZDeviceInfo> mList;
    private String mPlayingDeviceSerial;


    public CameraListAdapter(int layoutResId, List<EZDeviceInfo> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder holder, EZDeviceInfo item) {

        int status = item.getStatus();
        holder.setText(R.id.tv_name, item.getDeviceName());
        // A status of 1 shows online; any other value shows offline.
        holder.setText(R.id.tv_status, "(" + (status == 1 ? "设备在线" : "设备不在线") + ")");
        // The match ignores case, and a null or empty serial highlights no row.
        if (!StringUtils.isEmpty(mPlayingDeviceSerial) && mPlayingDeviceSerial.equalsIgnoreCase(item.getDeviceSerial())) {
            holder.setBackgroundResource(R.id.view_content, R.color.orange);
        } else {
            holder.setBackgroundResource(R.id.view_content, R.color.home_bg_sub4);
        }

    }

    public void setPlayingDeviceSerial(String deviceSerial) {
        mPlayingDeviceSerial = deviceSerial;
        // Redraws every row so that the row highlighted before also loses its colour.
        notifyDataSetChanged();
    }


    public String getPlayingDeviceSerial() {
        return mPlayingDeviceSerial;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }
}
