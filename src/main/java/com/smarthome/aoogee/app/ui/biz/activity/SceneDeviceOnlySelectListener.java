/*
 * Sets a picked device command as the current operation of one row's device bean and redraws that
 * row. It copies no delay and does not write the bean back into the adapter item.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerCommonDeviceSelectCmdOpt;

/**
 * 没有连带操作的选择设备
 */
class SceneDeviceOnlySelectListener implements PickerCommonDeviceSelectCmdOpt.PickerListener{
    final DeviceViewBean deviceViewBean;
    final BaseQuickAdapter adapter;
    final int position;

    SceneDeviceOnlySelectListener(DeviceViewBean deviceViewBean, BaseQuickAdapter adapter, int position) {
        this.deviceViewBean = deviceViewBean;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void select(DeviceIBean s) {
        deviceViewBean.setCurrentOptDeviceIBean(s);
        adapter.notifyItemChanged(position);
    }
}
