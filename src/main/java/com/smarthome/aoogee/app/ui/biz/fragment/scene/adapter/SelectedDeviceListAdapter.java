/*
 * Shows the devices chosen for a scene: icon, name, floor plus zone text, the chosen command and
 * its delay. It extends ABaseAdapter, whose holder looks up each child view. The first bind of a
 * device that has no current command gives it the first entry of its command list, with delay 0.
 * Tapping the content opens a PickerCommonDeviceSelectCmdOpt dialog whose pick becomes that
 * device's command. The swipe-revealed delete button reports the row position to the
 * OnSlideItemClickListener.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerCommonDeviceSelectCmdOpt;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.util.List;

public class SelectedDeviceListAdapter extends ABaseAdapter {
    protected List<DeviceViewBean> mList;
    private OnSlideItemClickListener mSlideClickListener;
    /**
     * Holds the last dialog shown; each tap on a row builds a new one.
     */
    private PickerCommonDeviceSelectCmdOpt mSetValueDialog;

    public SelectedDeviceListAdapter(final Context ctx, List<DeviceViewBean> list) {
        super(ctx);
        mList = list;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_selected_device;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent,
        ABaseAdapter.ViewHolder holder) {

        final SwipeRevealLayout swipeRevealLayout =
            (SwipeRevealLayout) holder.obtainView(convertView, R.id.swipeRevealLayout);
        TextView tv_menu_delete =
            (TextView) holder.obtainView(convertView, R.id.tv_menu_delete);
        View view_content = holder.obtainView(convertView, R.id.view_content);
        ImageView iv_img = holder.obtainView(convertView, R.id.iv_img);
        TextView tv_name = holder.obtainView(convertView, R.id.tv_name);
        TextView tv_des = holder.obtainView(convertView, R.id.tv_des);
        TextView tv_executionTime =
            (TextView) holder.obtainView(convertView, R.id.tv_executionTime);
        TextView tv_cmdName = holder.obtainView(convertView, R.id.tv_cmdName);

        final DeviceViewBean deviceViewBean = mList.get(position);
        // etype is hexadecimal. Icons are chosen by the same order of checks as in
        // SelectDeviceFromAllAdapter: switch, remote-controller model, curtain other than one
        // model, then an asset file.
        int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
        if (etype == 2) {
            int img_err = CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath();
            iv_img.setImageResource(img_err);
        } else if ("0x010A8601".equals(deviceViewBean.getModel())) {//遥控器
            int iconBeanByDev = CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath();
            iv_img.setImageResource(iconBeanByDev);
        } else if (etype == 3 && !"0x01038601".equals(deviceViewBean.getModel())) {
            //窗帘，且不是逍遥电机
            int img_err = CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath();
            iv_img.setImageResource(img_err);
        } else {
            String fileName = CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(),
                deviceViewBean.getModel());
            GlideUtil.loadImageFromAssert(mContext, fileName, iv_img);
        }

        tv_name.setText(deviceViewBean.getName());
        tv_des.setText(deviceViewBean.getFloorName() + deviceViewBean.getZoneName());

        // Writes a default into the bean itself, so it lasts across redraws. An empty command list
        // makes get(0) throw IndexOutOfBoundsException.
        if (deviceViewBean.getCurrentOptDeviceIBean() == null) {
            deviceViewBean.setCurrentOptDeviceIBean(
                deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(0));
            deviceViewBean.getCurrentOptDeviceIBean().setDelay(0);
        }

        DeviceIBean def = deviceViewBean.getCurrentOptDeviceIBean();
        int delay = deviceViewBean.getCurrentOptDeviceIBean().getDelay();

        // For a switch whose command dtype is "3", the value is appended to the name, e.g. name
        // "X" with val "1" shows "X:1".
        if (Integer.parseInt(deviceViewBean.getEtype(), 16) == 2 && def.getDtype()
            .equals("3")) {//开关且在下面模式下，如设置 开关预留区 表现形式
            tv_cmdName.setText(def.getName() + ":" + def.getVal());
        } else {
            tv_cmdName.setText(def.getName());
        }

        // Zero shows "立即". Delays of 1000 or more are treated as milliseconds and shown in whole
        // seconds, e.g. 2500 shows "2秒"; smaller values show as they are, e.g. 5 shows "5秒".
        if (delay == 0) {
            tv_executionTime.setText("立即");
        } else {
            tv_executionTime.setText(
                ((delay >= 1000 ? delay / 1000 : delay) + "秒"));
        }

        // Both handlers close the swipe first, then act on the position captured at bind time.
        tv_menu_delete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                swipeRevealLayout.close(true);
                if (mSlideClickListener != null) {
                    mSlideClickListener.onDelete(position);
                }
            }
        });

        view_content.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                swipeRevealLayout.close(true);
                showDeviceAttrSelectDialog(position);
            }
        });

        return convertView;
    }

    @Override public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * The picker callback writes the chosen command into the bean at this position and redraws, so
     * the next bind shows the new command name and delay.
     */
    private void showDeviceAttrSelectDialog(final int position) {
        PickerCommonDeviceSelectCmdOpt.PickerListener mPickerlistener =
            new PickerCommonDeviceSelectCmdOpt.PickerListener() {
                @Override public void select(DeviceIBean rightData) {
                    mList.get(position).setCurrentOptDeviceIBean(rightData);
                    notifyDataSetChanged();
                }
            };

        mSetValueDialog = new PickerCommonDeviceSelectCmdOpt(mContext, true,
            mList.get(position), mPickerlistener);
        mSetValueDialog.show();
    }

    public void setSlideClickListener(OnSlideItemClickListener mSlideClickListener) {
        this.mSlideClickListener = mSlideClickListener;
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    public interface OnSlideItemClickListener {
        void onDelete(int position);
    }
}
