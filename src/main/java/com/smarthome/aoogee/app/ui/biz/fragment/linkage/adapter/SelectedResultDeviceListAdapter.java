/*
 * Shows the chosen results of a linkage, which can be a message, a camera, a device or a scene,
 * one per row with its icon, name, command text and delay. It also lets the user change a row's
 * command in a picker dialog and reorder rows by dragging. convert draws each row from its
 * LinkageSelectChild. showDeviceAttrSelectDialog opens a picker for the row at a position, and the
 * picker's callback writes the choice back into that row's data and calls notifyDataSetChanged so
 * convert redraws it. onItemMove reorders the backing list in place. The fields are shared between
 * calls: deviceViewBean is set when a dialog opens and read later by that dialog's callback.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerCommonDeviceSelectCmdOpt;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerOneSelect;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerSceneSelectDeviceIBean;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.PickerData;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

public class SelectedResultDeviceListAdapter extends BaseQuickAdapter<LinkageSelectChild, BaseViewHolder> implements OnItemMoveListener {
    private PickerCommonDeviceSelectCmdOpt mSetValueDialog;
    /**
     * Device of the row whose dialog was opened last. The command picker's callback reads this
     * field at selection time, not a value captured when the dialog opened.
     */
    private DeviceViewBean deviceViewBean;
    private PickerOneSelect mPickerOneSelect;
    /**
     * Written by convert for DeviceViewBean rows and scene rows, so it holds the command of
     * whichever such row was bound last.
     */
    private DeviceIBean currentOptDeviceIBean;

    public SelectedResultDeviceListAdapter(int layoutId, List<LinkageSelectChild> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, LinkageSelectChild data) {
        // The row layout also serves condition lists, so result rows hide the condition-side view
        // and show the result-side view and the command name.
        baseViewHolder.setGone(R.id.view_condition_right, true);
        baseViewHolder.setVisible(R.id.view_result_right, true);
        baseViewHolder.setVisible(R.id.tv_cmdName, true);
        int type = data.getIntType();
        // Stays empty unless a branch below sets it, for example an unknown message type.
        String name = "";
        if (type == LinkageSelectChild.TYPE_MSG_All) {
            baseViewHolder.setVisible(R.id.tv_condition_right_top2, true);
            baseViewHolder.setImageResource(R.id.iv_img, R.mipmap.ic_msg);
            baseViewHolder.setGone(R.id.tv_des, true);
            String msgType = data.getSysMsgType();
            if (!StringUtils.isEmpty(msgType)) {
                // The message type reads as two flags: "10" is App only, "01" is SMS only and "11"
                // is both. Any other value, or an empty one, leaves the name blank.
                if (msgType.equals("10")) {
                    name += "App";
                } else if (msgType.equals("01")) {
                    name += "短信";
                } else if (msgType.equals("11")) {
                    name += "App、短信";
                } else {
                    name += "";
                }
            }
            baseViewHolder.setText(R.id.tv_name, name);
            // The blank placeholders overwrite text a recycled row may still show. The alarm
            // message replaces the command text only when both the alarm and its message are
            // non-null.
            baseViewHolder.setText(R.id.tv_cmdName, "      ");
            baseViewHolder.setText(R.id.tv_executionTime, "      ");
            LinkageAlarmBean sysAlarm = data.getSysAlarm();
            if (sysAlarm != null) {
                if (sysAlarm.getMsg() != null) {
                    baseViewHolder.setText(R.id.tv_cmdName, sysAlarm.getMsg());
                }
            }
        } else if (data.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
            baseViewHolder.setVisible(R.id.tv_condition_right_top2, true);
            baseViewHolder.setImageResource(R.id.iv_img, R.mipmap.ic_monitor);
            baseViewHolder.setVisible(R.id.tv_des, true);
            baseViewHolder.setText(R.id.tv_name, "摄像头 " + data.getName());
            baseViewHolder.setText(R.id.tv_des, data.getName());
            // Action "1" shows the prompt label and any other value shows the play label, which
            // matches the values offered by the picker in showDeviceAttrSelectDialog.
            baseViewHolder.setText(R.id.tv_cmdName, data.getIpcBean().getAction().equals("1") ? "提示" : "播放");
            baseViewHolder.setText(R.id.tv_executionTime, "      ");
        } else {
            baseViewHolder.setGone(R.id.tv_condition_right_top2, true);
            baseViewHolder.setVisible(R.id.tv_des, true);
            // These defaults let a row whose object is neither bean type still render, with etype
            // 0 and empty beans.
            DeviceViewBean currentDeviceViewBean = new DeviceViewBean();
            DeviceIBean deviceIBean = new DeviceIBean();
            int etype = 0;
            if (data.getObject() instanceof DeviceIBean) {
                deviceIBean = (DeviceIBean) data.getObject();
                // A DeviceIBean row carries only a command, so its device is looked up by epid to
                // choose the icon. A DeviceViewBean row carries the device itself.
                currentDeviceViewBean = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                name = deviceIBean.getName();
                // The etype is a hexadecimal string, so "10" parses to 16 and "02" to 2. A string
                // that is not hex throws NumberFormatException.
                etype = Integer.parseInt(deviceIBean.getEtype(), 16);
            } else if (data.getObject() instanceof DeviceViewBean) {
                currentDeviceViewBean = (DeviceViewBean) data.getObject();
                currentOptDeviceIBean = currentDeviceViewBean.getCurrentOptDeviceIBean();
                name = currentDeviceViewBean.getName();
                etype = Integer.parseInt(currentDeviceViewBean.getEtype(), 16);
            }
            // The icon is picked in order: etype 2 uses the DO icon helper, then one exact model
            // string uses the remote-controller icon, then etype 3 (except another exact model)
            // uses the curtain icon. Everything else loads a white asset icon by etype and model.
            // Scene rows (etype 1) replace the icon again further down.
            if (etype == 2) {
                baseViewHolder.setImageResource(R.id.iv_img, CommonToolUtils.getDoIconBeanByDev(currentDeviceViewBean).getImgPath());
            } else if ("0x010A8601".equals(currentDeviceViewBean.getModel())) {
                baseViewHolder.setImageResource(R.id.iv_img, CommonToolUtils.getRemoteControllerIconBeanByDev(currentDeviceViewBean).getImgPath());
            } else if ((etype == 3) && !"0x01038601".equals(currentDeviceViewBean.getModel())) {
                baseViewHolder.setImageResource(R.id.iv_img, CommonToolUtils.getCurtainIconBeanByDev(currentDeviceViewBean).getImgPath());
            } else {
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(currentDeviceViewBean.getEtype(), currentDeviceViewBean.getModel()), (ImageView) baseViewHolder.getView(R.id.iv_img));
            }
            baseViewHolder.setText(R.id.tv_name, name);
            baseViewHolder.setText(R.id.tv_des, data.getDes());
            int delayMills = 0;
            if (etype == 16) {
                // When no command has been chosen yet, the device's first command is used with
                // zero delay. This writes into the device bean, so the default stays for later
                // binds and dialogs.
                if (currentDeviceViewBean.getCurrentOptDeviceIBean() == null) {
                    currentDeviceViewBean.setCurrentOptDeviceIBean(currentDeviceViewBean.getDeviceCmdBean().getmDeviceIList().get(0));
                    currentDeviceViewBean.getCurrentOptDeviceIBean().setDelay(0);
                }
                DeviceIBean deviceIBean2 = currentDeviceViewBean.getCurrentOptDeviceIBean();
                baseViewHolder.setText(R.id.tv_cmdName, deviceIBean2.getName() + ":" + deviceIBean2.getVal());
                delayMills = currentDeviceViewBean.getCurrentOptDeviceIBean().getDelay();
            } else if (etype == 1) {//场景
                // For a scene row, the zone id and zone name are copied onto its command from the
                // scene found by gateway MAC and value, if one is found.
                currentOptDeviceIBean = deviceIBean;
                DeviceIBean mDeviceIBean = IndexUtil.getSceneByMacVal(currentDeviceViewBean.getGwMac(), currentOptDeviceIBean.getVal());
                if (mDeviceIBean != null) {
                    currentOptDeviceIBean.setZoneId(mDeviceIBean.getZoneId());
                    currentOptDeviceIBean.setZoneName(mDeviceIBean.getZoneName());
                }
                baseViewHolder.setImageResource(R.id.iv_img, R.mipmap.ic_scene);
                baseViewHolder.setText(R.id.tv_cmdName, currentOptDeviceIBean != null ? currentOptDeviceIBean.getName() : "场景");
                // The scene name is set as command text but then hidden, so scene rows show no
                // command.
                baseViewHolder.setGone(R.id.tv_cmdName, true);
                delayMills = currentOptDeviceIBean.getDelay();
            } else {
                try {
                    if (currentDeviceViewBean.getCurrentOptDeviceIBean() == null) {
                        currentDeviceViewBean.setCurrentOptDeviceIBean(currentDeviceViewBean.getDeviceCmdBean().getmDeviceIList().get(0));
                        currentDeviceViewBean.getCurrentOptDeviceIBean().setDelay(0);
                    }
                    DeviceIBean deviceIBeanSetCmd = currentDeviceViewBean.getCurrentOptDeviceIBean();
                    // Commands with dtype "3" show "name:value"; all others show only the name.
                    if (deviceIBeanSetCmd.getDtype().equals("3")) {
                        baseViewHolder.setText(R.id.tv_cmdName, deviceIBeanSetCmd.getName() + ":" + deviceIBeanSetCmd.getVal());
                    } else {
                        baseViewHolder.setText(R.id.tv_cmdName, deviceIBeanSetCmd.getName());
                    }
                    delayMills = currentDeviceViewBean.getCurrentOptDeviceIBean().getDelay();
                } catch (NullPointerException e) {

                    e.printStackTrace();
                }
            }
            // The delay is in milliseconds. For example, 2500 shows "2秒" because integer division
            // drops the 500, 500 shows "500毫秒", and 0 shows the immediate label.
            if (delayMills >= 1000) {
                int delay = delayMills / 1000;
                baseViewHolder.setText(R.id.tv_executionTime, delay + "秒");
            } else {
                baseViewHolder.setText(R.id.tv_executionTime, delayMills == 0 ? "立即" : delayMills + "毫秒");
            }
        }
    }

    /**
     * First resolves the row's device into the deviceViewBean field. Camera rows get a two-option
     * picker that writes the action onto the row's IPC bean. Scene devices (etype 1) get a scene
     * picker, which replaces the row object with the chosen command. All other devices get a
     * command picker, which sets the device's current command. Each callback redraws the whole
     * list.
     */
    public void showDeviceAttrSelectDialog(final int position) {
        LinkageSelectChild linkageSelectParent = getData().get(position);
        Object object = linkageSelectParent.getObject();
        DeviceIBean deviceIBean = new DeviceIBean();
        if (object instanceof DeviceViewBean) {
            deviceViewBean = (DeviceViewBean) object;
        } else if (object instanceof DeviceIBean) {
            deviceIBean = (DeviceIBean) object;
            deviceViewBean = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
            // For a DeviceIBean row, the row's command is attached to the looked-up device, so the
            // command picker gets that device with this command as current.
            deviceViewBean.setCurrentOptDeviceIBean(deviceIBean);
        } else {
            deviceViewBean = (DeviceViewBean) getData().get(position).getObject();
        }
        if (linkageSelectParent.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
            List<PickerData> pickerData=new ArrayList<>();
            pickerData.add(new PickerData("提示","1"));
            pickerData.add(new PickerData("播放","2"));
            mPickerOneSelect = new PickerOneSelect(getContext(), pickerData, new PickerOneSelect.PickerListener(){
                @Override
                public void select(PickerData pickerData) {
                    getData().get(position).getIpcBean().setAction(pickerData.getValue());
                    notifyDataSetChanged();
                }
            });
            mPickerOneSelect.show();
        } else {
            // The scene picker is given deviceIBean. That is the row's own bean for DeviceIBean
            // rows and a new empty bean for DeviceViewBean rows.
            if (Integer.parseInt(deviceViewBean.getEtype(), 16) == 1) {
                PickerSceneSelectDeviceIBean mPickerCommonDeviceSelectCmdOpt = new PickerSceneSelectDeviceIBean(getContext(), true, deviceIBean, new PickerSceneSelectDeviceIBean.PickerListener() {
                    @Override
                    public void select(DeviceIBean rightData) {
                        getData().get(position).setObject(rightData);
                        notifyDataSetChanged();
                    }
                });
                mPickerCommonDeviceSelectCmdOpt.show();
            } else {
                mSetValueDialog = new PickerCommonDeviceSelectCmdOpt(getContext(), true, deviceViewBean).setListener(new PickerCommonDeviceSelectCmdOpt.PickerListener() {
                    @Override
                    public void select(DeviceIBean rightData) {
                        deviceViewBean.setCurrentOptDeviceIBean(rightData);
                        // After a choice, the row object becomes the DeviceViewBean even if it was
                        // a DeviceIBean before, so convert then takes the DeviceViewBean branch
                        // for it.
                        getData().get(position).setObject(deviceViewBean);
                        notifyDataSetChanged();
                    }
                });
                mSetValueDialog.show();
            }
        }

    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Removing and then inserting moves one item. For example, moving from 0 to 2 turns
        // [A,B,C] into [B,C,A]. notifyItemMoved animates that one move without rebinding every
        // row.
        LinkageSelectChild item = getData().get(fromPosition);
        getData().remove(fromPosition);
        getData().add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }
}
