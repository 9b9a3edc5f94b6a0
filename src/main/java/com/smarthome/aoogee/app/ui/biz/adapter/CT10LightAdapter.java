/*
 * Lists CT10 light channels, each with a display name and whether a device is bound to it. The
 * name comes from CommonToolUtils by icon index. The bound device, when present, supplies the area
 * and light name, an orange state and a fully opaque image. Without a bound device the row turns
 * grey and dims.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.Ct10LightBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

public class CT10LightAdapter extends BaseQuickAdapter<Ct10LightBean, BaseViewHolder> {

    public CT10LightAdapter(int layoutResId, List<Ct10LightBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Ct10LightBean item) {
        // The name is looked up by the item's icon index, and an empty result falls back to a
        // numbered default.
        String ct10DeviceName = CommonToolUtils.getCt10DeviceName(item.getIconIndex());
        if (StringUtils.isEmpty(ct10DeviceName)) {
            // The fallback number is the item's position plus one, so the third item reads "未命名3".
            ct10DeviceName = "未命名" + (getItemPosition(item)+1);
            helper.setText(R.id.tv_light_name, ct10DeviceName);
        }else{
            helper.setText(R.id.tv_light_name, ct10DeviceName);
        }

        // The unbound branch clears the area and light texts so a recycled row never keeps an
        // earlier binding.
        if(item.getDeviceViewBean() == null){
            helper.setText(R.id.tv_bind_state, "未绑定");
            helper.setTextColorRes(R.id.tv_bind_state, R.color.grey);
            helper.setImageResource(R.id.civ_bind_state, R.color.grey);

            helper.setText(R.id.tv_bind_area_name, "");
            helper.setText(R.id.tv_bind_light_name, "");
            helper.getView(R.id.iv_light_img).setAlpha(0.4f);
        }else{
            // The bound branch restores full opacity, undoing the 0.4 the unbound branch may have
            // left on a recycled row.
            helper.setText(R.id.tv_bind_state, "已绑定");
            helper.setTextColorRes(R.id.tv_bind_state, R.color.orange);
            helper.setImageResource(R.id.civ_bind_state, R.color.orange);

            helper.setText(R.id.tv_bind_area_name, item.getDeviceViewBean().getZoneName());
            helper.setText(R.id.tv_bind_light_name, item.getDeviceViewBean().getName());
            helper.getView(R.id.iv_light_img).setAlpha(1.0f);

        }
    }
}
