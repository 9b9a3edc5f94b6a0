/*
 * Handles a device pick for one scene row by storing the chosen DeviceIBean as the row's object
 * and redrawing only that row.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerSceneSelectDeviceIBean;

/**
 * 设备选择
 */
class SceneDeviceSelectListener implements PickerSceneSelectDeviceIBean.PickerListener{
    final ScenePageBean scenePageBean;
    final BaseQuickAdapter adapter;
    final int position;

    SceneDeviceSelectListener(ScenePageBean scenePageBean, BaseQuickAdapter adapter, int position) {
        this.scenePageBean = scenePageBean;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void select(DeviceIBean s) {
        // setObject also takes a DeviceViewBean elsewhere, so a row's object may be either type,
        // and this pick replaces whatever was there.
        scenePageBean.setObject(s);
        adapter.notifyItemChanged(position);
    }
}
