/*
 * Binds one row per air-switch device: its name, area, on/off switch icon, latest power reading,
 * and an edit-mode delete marker. It also supports drag reordering through onItemMove. On/off
 * comes from the application-wide device state for the device's epid. Power comes from the
 * separately supplied airSwitchPowers list, matched by epid. Edit mode is read from
 * AirSwitchFragment's static isEditMode() at each bind. Changing either source only shows up on
 * rows that are bound again afterwards.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.PowerBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirSwitchFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.DigitalUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

public class AirSwitchListAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> implements OnItemMoveListener {

    public AirSwitchListAdapter(int layoutResId, List<DeviceViewBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceViewBean item) {
        //设置循环使用的数据
        helper.setText(R.id.tv_title, item.getName());
        // The "-" placeholder is written first, so a row with no matching power entry, including a
        // recycled row, never keeps an earlier device's reading.
        helper.setText(R.id.tv_electricity, "-");

        helper.setText(R.id.tv_area_name, CommonToolUtils.getAreaNameByDevice(item));


        if (CommonToolUtils.getAccountHasEditPer(MyApplication.getInstance())) {
            helper.setVisible(R.id.iv_switch, true);
        } else {
            helper.setGone(R.id.iv_switch, true);
        }

        // Only the exact string "1" counts as on; a null, empty or any other state shows the off
        // icon.
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "1");
        if (!StringUtils.isEmpty(currentDeviceState) && currentDeviceState.equals("1")) {
            helper.setImageResource(R.id.iv_switch, R.mipmap.ic_air_switch_swi_on);
        } else {
            helper.setImageResource(R.id.iv_switch, R.mipmap.ic_air_switch_swi_off);
        }

        //设置功率用电量
        for (int i = 0; i < getAirSwitchPowers().size(); i++) {
            // This is a linear search by epid where the first match wins and stops the loop. The
            // power string must be numeric, because Double.parseDouble throws
            // NumberFormatException otherwise.
            PowerBean.InnerBean powerDevice = getAirSwitchPowers().get(i);
            if (powerDevice.getEpid().equals(item.getEpid())) {
                helper.setText(R.id.tv_electricity, String.valueOf(DigitalUtil.showOneDecimal(Double.parseDouble(powerDevice.getPower()))));
                break;
            }
        }

        // This block runs last, so it decides the final visibility. In edit mode the delete marker
        // shows and the switch is hidden whatever the account's permission; outside edit mode the
        // switch follows the edit permission and the delete marker is hidden.
        if(AirSwitchFragment.isEditMode()){
            helper.setVisible(R.id.civ_delete, true);
            helper.setGone(R.id.iv_switch, true);
        }else{
            helper.setGone(R.id.iv_switch, !CommonToolUtils.getAccountHasEditPer(MyApplication.getInstance()));
            helper.setGone(R.id.civ_delete, true);
        }
    }

    /**
     * The moved item is removed and then inserted at the target index. For example, moving 0 to 2
     * in [A,B,C] gives [B,C] after removal and [B,C,A] after insertion. notifyItemMoved then
     * animates the move without rebinding every row.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        DeviceViewBean fromItem = getItem(fromPosition);
        DeviceViewBean toItem = getItem(toPosition);
        getData().remove(fromPosition);
        getData().add(toPosition, fromItem);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * convert reads this list on every bind, so after it changes the caller has to refresh the
     * rows for new power values to appear.
     */
    List<PowerBean.InnerBean> airSwitchPowers = new ArrayList<>();

    public List<PowerBean.InnerBean> getAirSwitchPowers() {
        return airSwitchPowers;
    }

    /**
     * This replaces the reference rather than copying entries, so later changes the caller makes
     * to the same list are seen on the next bind.
     */
    public void setAirSwitchPowers(List<PowerBean.InnerBean> airSwitchPowers) {
        this.airSwitchPowers = airSwitchPowers;
    }
}
