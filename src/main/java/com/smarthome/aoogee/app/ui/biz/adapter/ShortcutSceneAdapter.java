/*
 * Lists scenes as text tabs, marking the active one white with an underline and the rest grey with
 * none. A scene counts as active when its device's current state equals the scene's value.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

public class ShortcutSceneAdapter extends BaseQuickAdapter<DeviceIBean, BaseViewHolder> {
    public ShortcutSceneAdapter(int layoutResId, List<DeviceIBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceIBean item) {
        helper.setText(R.id.tv,item.getName());
        String currentSceneVal;
        // Custom scenes read state under their own oid; others read it under key "0".
        if (item.isCustomScene()) {
            currentSceneVal = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), item.getOid());
        }else{
            currentSceneVal = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "0");
        }
        // Example: a state of "2" and a value of "2" select the tab. A null or empty state selects
        // none.
        if (!StringUtils.isEmpty(currentSceneVal) && currentSceneVal.equals(item.getVal())) {
            //选中色 下划线
            helper.setTextColorRes(R.id.tv,R.color.white);
            helper.setVisible(R.id.underline,true);
        } else {
            helper.setTextColorRes(R.id.tv,R.color.grey);
            helper.setGone(R.id.underline,true);
        }
    }
}
