/*
 * Binds each camera device to a list row showing its name, a play icon, an image and the name of
 * one channel. The row's play icon is highlighted when its serial matches the stored playing
 * serial. The channel shown is chosen from the per-serial position map. Both pieces of state are
 * set by callers and appear only when rows are rebound.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EZoneAdapter extends BaseQuickAdapter<EZDeviceInfo, BaseViewHolder> {
    /**
     * An empty string means no device is playing, so no row is highlighted.
     */
    private String mPlayingDeviceSerial = "";
    /**
     * 每个设备当前选中的通道位置记录<设备序列号，通道位置>，未记录时取第一个通道
     */
    private final Map<String, Integer> posMap = new HashMap<>();

    public EZoneAdapter(int layoutResId, List<EZDeviceInfo> data) {
        super(layoutResId, data);
    }

    public void setPlayingDeviceSerial(String playingDeviceSerial) {
        mPlayingDeviceSerial = playingDeviceSerial;
    }

    public String getPlayingDeviceSerial() {
        return mPlayingDeviceSerial;
    }

    public void setCurrentPosition(String defaultDeviceSerial, int currentPosition) {
        // Overwrites any earlier position for the same serial.
        posMap.put(defaultDeviceSerial, currentPosition);
    }

    @Override
    protected void convert(BaseViewHolder holder, EZDeviceInfo ezDeviceInfo) {
        holder.setText(R.id.tv_name, ezDeviceInfo.getDeviceName());
        // Comparison ignores case, so "ab12" matches a device serial "AB12".
        boolean isPlaying = (!StringUtils.isEmpty(mPlayingDeviceSerial) &&
                mPlayingDeviceSerial.equalsIgnoreCase(ezDeviceInfo.getDeviceSerial()));
        if (isPlaying) {
            holder.setImageResource(R.id.iv_play, R.mipmap.ic_play_new_sel);
        } else {
            holder.setImageResource(R.id.iv_play, R.mipmap.ic_play_new_nor);
        }
        /**
         * 通道数大于1 加载设备封面 否则加载默认监控图标
         */
        if (ezDeviceInfo.getCameraNum() > 1) {
            /**
             * 加载设备封面
             */
            GlideUtil.loadImage(ezDeviceInfo.getDeviceCover(), (ImageView) holder.getView(R.id.iv_img));
        } else {
            /**
             * 加载默认监控图标
             */
            holder.setImageResource(R.id.iv_img,R.mipmap.ic_monitor_icon_monitor);
        }
        // A serial with no map entry uses channel 0. An index past the end of the camera list,
        // including an empty list, is caught and clears the channel name.
        try {
            Integer i = posMap.get(ezDeviceInfo.getDeviceSerial());
            holder.setText(R.id.tv_camera_name, ezDeviceInfo.getCameraInfoList().get(i == null ? 0 : i).getCameraName());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            holder.setText(R.id.tv_camera_name, "");
        }
    }
}
