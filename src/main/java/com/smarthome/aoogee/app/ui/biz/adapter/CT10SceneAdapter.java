/*
 * Fills each row of a scene list from a Ct10SceneBean. It chooses an icon and name from one of two
 * scene tables, depending on the model of the device found by the item's epid. It then shows the
 * bind state, and shows the zone and name of the bound device when there is one. A null device
 * bean on the item marks the row as unbound.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.Ct10SceneBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;

import java.util.List;

public class CT10SceneAdapter extends BaseQuickAdapter<Ct10SceneBean, BaseViewHolder> {


    public CT10SceneAdapter(int layoutResId, List<Ct10SceneBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Ct10SceneBean item) {
        ActionBean ct10Scene = CommonToolUtils.getCT10Scene(item.getIconIndex());
        // The lookup may return null, in which case the default table branch below is taken.
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(item.getEpid());

        // Only a device whose model equals this exact string uses the CX13 tables keyed by item
        // index; every other case, including no device found, uses the CT10 table keyed by icon
        // index.
        if (deviceByEpid != null && "0x01128743".equals(deviceByEpid.getModel())) {

            // In this branch the image depends on bind state, but the name always comes from the
            // bound table.
            if(item.getDeviceIBean()==null) {
                holder.setImageResource(R.id.iv_scene_img, CommonToolUtils.getCX13SceneUnbind(item.getIndex()).getImgPath());
            }
            else
            {
                holder.setImageResource(R.id.iv_scene_img, CommonToolUtils.getCX13Scene(item.getIndex()).getImgPath());

            }

            holder.setText(R.id.tv_scene_name, CommonToolUtils.getCX13Scene(item.getIndex()).getActionName());
        } else {
            holder.setImageResource(R.id.iv_scene_img, ct10Scene.getImgPath());
            holder.setText(R.id.tv_scene_name, ct10Scene.getActionName());
        }

        // Both branches set every view, including empty strings and alpha, because rows are
        // recycled and would otherwise keep a previous item's names and dimming.
        if (item.getDeviceIBean() == null) {
            holder.setText(R.id.tv_bind_state, "未绑定");
            holder.setTextColorRes(R.id.tv_bind_state, R.color.grey);
            holder.setImageResource(R.id.civ_bind_state, R.color.grey);
            holder.setText(R.id.tv_bind_area_name, "");
            holder.setText(R.id.tv_bind_scene_name, "");
            //这个地方可以修改添加一个灰色背景
            holder.getView(R.id.iv_scene_img).setAlpha(0.4f);
        } else {
            holder.setText(R.id.tv_bind_state, "已绑定");
            holder.setTextColorRes(R.id.tv_bind_state, R.color.orange);
            holder.setImageResource(R.id.civ_bind_state, R.color.orange);
            holder.setText(R.id.tv_bind_area_name, item.getDeviceIBean().getZoneName());
            holder.setText(R.id.tv_bind_scene_name, item.getDeviceIBean().getName());
            // Restores full opacity that an unbound row may have left on this recycled view.
            holder.getView(R.id.iv_scene_img).setAlpha(1f);
        }


    }


}
