/*
 * Draws one button per light epid in a light-group card, labelled with the device name. The button
 * is orange when state key "1" is "1" and grey otherwise. Tap handling is attached by
 * ShortcutDeviceAdapter, which creates this adapter.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;

import java.util.List;

public class ShortcutDeviceLightsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ShortcutDeviceLightsAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String epid) {
        // getName is called on the lookup result directly, so every epid in the list must match a
        // known device.
        helper.setText(R.id.tv_name, IndexUtil.getDeviceByEpid(epid).getName());

        /*****设备状态读取显示*****/
        String onOff = MyApplication.getInstance().getCurrentDeviceState(epid, "1");
        if ("1".equals(onOff)) {
            //开灯
            helper.setBackgroundResource(R.id.tv_name,R.drawable.round_corner_solid_orange_5radius);
        } else {
            helper.setBackgroundResource(R.id.tv_name,R.drawable.round_corner_solid_gray_27);
        }
    }
}
