/*
 * Acts on a scene row's popup menu: entry 0 inserts a deep copy of the row just after it, and
 * entry 1 removes the row. Either way the activity's dataList is pushed back to its adapter, and
 * its qpw popup is dismissed if present.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.smarthome.aoogee.app.utils.CommonUtils;

class SceneDeviceItemClickListener implements OnItemClickListener {
    final SceneDeviceSetActivity activity;
    final ScenePageBean scenePageBean;
    final int position;

    SceneDeviceItemClickListener(SceneDeviceSetActivity activity, ScenePageBean scenePageBean, int position) {
        this.activity = activity;
        this.scenePageBean = scenePageBean;
        this.position = position;

    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
        // i is the menu entry that was clicked; the row acted on is the position captured at
        // construction.
        switch (i) {
            case 0: //copy
                try {
                    ScenePageBean object = CommonUtils.deepCopy(scenePageBean);
                    // Inserting at position + 1 puts a copy of row 2 at index 3; an out-of-range
                    // position is caught and logged, leaving the list unchanged.
                    activity.dataList.add(position + 1, object);
                    activity.mAdapter.setList(activity.dataList);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            case 1: //delete
                activity.dataList.remove(position);
                activity.mAdapter.setList(activity.dataList);
                break;
            default:
                break;
        }
        if (activity.qpw != null) {
            activity.qpw.dismiss();
        }
    }
}
