/*
 * Applies a device command picked for one scene row: the row's delay carries over into the
 * command, the command becomes the row's current operation, and the bean is placed back into the
 * row's ScenePageBean before only that row is redrawn.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerCommonDeviceSelectCmdOpt;

/**
 * 携带具体命令的选择设备
 */
class SceneDeviceCmdSelectListener implements PickerCommonDeviceSelectCmdOpt.PickerListener {
    final DeviceViewBean deviceViewBean;
    final BaseQuickAdapter adapter;
    final int position;

    SceneDeviceCmdSelectListener(DeviceViewBean deviceViewBean, BaseQuickAdapter adapter, int position) {
        this.deviceViewBean = deviceViewBean;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void select(DeviceIBean s) {
        // A delay of 0 means none is set, so the picked command keeps the delay it already has.
        if (deviceViewBean.getDelay() != 0) {//二级联动-改变延时时间
            s.setDelay(deviceViewBean.getDelay());
        }
        deviceViewBean.setCurrentOptDeviceIBean(s);
        ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
        scenePageBean.setObject(deviceViewBean);
        adapter.notifyItemChanged(position);

    }
}
