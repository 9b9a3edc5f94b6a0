/*
 * Renders the list of chosen trigger conditions for a linkage rule and lets the user edit or
 * delete each one. getView reads each LinkageSelectChild. Time-point and time-range rows show
 * weekday and time text. Device rows resolve a DeviceViewBean, pick an icon from the hex device
 * type and model, and store a default command entry on that bean when none is selected yet.
 * Tapping a device row opens a picker chosen by the same type; its callback writes the choice back
 * into the list and calls notifyDataSetChanged, so getView redraws the rows. Time edits and
 * deletion are handed to the registered OnSlideItemClickListener.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmZoneBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.LinkageBean;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerAlarmDeviceSelectCmdOpt;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerCommonDeviceSelectCmdOpt;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerPanelSelectCmdOpt;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerSceneSelectDeviceIBean;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerSensorDeviceSelectCmdOpt;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's list reference as given, so picker choices written into it are visible to the
 * caller. isShowLogic decides whether met/not-met prefixes are shown and whether scene rows open a
 * picker.
 */
public class SelectedConditionDeviceListAdapter extends ABaseAdapter {

    /**
     * Rows in display order. Positions given to the dialogs and the listener index into this list.
     * A null list shows no rows.
     */
    protected List<LinkageSelectChild> mList;
    private final LinkageBean mLinkageBean;
    /**
     * Stays null until setSlideClickListener is called; the click handlers skip the callback while
     * it is null.
     */
    private OnSlideItemClickListener mSlideClickListener;
    /**
     * When true, device rows prefix their text with the met or not-met label chosen by
     * getLinkageLogic, and tapping a scene row opens the scene picker.
     */
    boolean isShowLogic = false;

    public SelectedConditionDeviceListAdapter(Context mContext, List<LinkageSelectChild> listChilds, LinkageBean linkageBean, boolean isShowLogic) {
        super(mContext);
        this.mList = listChilds;
        this.mLinkageBean = linkageBean;
        this.isShowLogic = isShowLogic;
    }

    @Override
    public Object getItem(int position) {
        // Always null here; rows are read straight from mList by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows rather than an exception.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_linkage_selected_device;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, final ViewHolder holder) {
        SwipeMenuLayout sml = holder.obtainView(convertView, R.id.sml);
        TextView tv_menu_delete = holder.obtainView(convertView, R.id.tv_menu_delete);
        View view_content = holder.obtainView(convertView, R.id.view_content);
        View view_condition_right = holder.obtainView(convertView, R.id.view_condition_right);
        View view_result_right = holder.obtainView(convertView, R.id.view_result_right);
        ImageView image = holder.obtainView(convertView, R.id.iv_img);
        TextView tv_txt1 = holder.obtainView(convertView, R.id.tv_name);
        TextView tv_txt2 = holder.obtainView(convertView, R.id.tv_des);
        TextView tv_txt_right1 = holder.obtainView(convertView, R.id.tv_condition_right_top1);
        TextView tv_txt_right2 = holder.obtainView(convertView, R.id.tv_condition_right_top2);
        final LinkageSelectChild linkageSelectChild = mList.get(position);
        // Reset the right-hand panels on every bind, since a row view passed back in as
        // convertView may still show state from an earlier item.
        view_condition_right.setVisibility(View.VISIBLE);
        view_result_right.setVisibility(View.GONE);
        // types -5 and -6 are time conditions
        if(linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_TIME_POINT){
            tv_txt_right2.setVisibility(View.VISIBLE);
            image.setImageResource(R.mipmap.ic_time);

            tv_txt2.setVisibility(View.GONE);
            tv_txt1.setText(linkageSelectChild.getName());
            tv_txt_right1.setText(linkageSelectChild.getTimeWeekDay());
            tv_txt_right1.setVisibility(View.VISIBLE);
            // A time point keeps only the text before the first '-', so "08:00-09:00" shows
            // "08:00". The range branch below shows the whole string.
            tv_txt_right2.setText(linkageSelectChild.getTimeRange().split("-")[0]);
        }else if(linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_TIME_RANG){
            tv_txt_right2.setVisibility(View.VISIBLE);
            image.setImageResource(R.mipmap.ic_time);
            tv_txt2.setVisibility(View.GONE);
            tv_txt1.setText(linkageSelectChild.getName());
            tv_txt_right1.setText(linkageSelectChild.getTimeWeekDay());
            tv_txt_right1.setVisibility(View.VISIBLE);
            tv_txt_right2.setText(linkageSelectChild.getTimeRange());
        }else{
            tv_txt_right2.setVisibility(View.GONE);
            tv_txt2.setVisibility(View.VISIBLE);

            String devName = "";

            // If the object is neither bean type, iType stays 0 and vBean stays an empty bean.
            int iType = 0;
            DeviceViewBean vBean = new DeviceViewBean();
            DeviceIBean dBean = new DeviceIBean();
            if (linkageSelectChild.getObject() instanceof DeviceIBean) {
                DeviceIBean deviceIBean = (DeviceIBean) linkageSelectChild.getObject();
                // A stored DeviceIBean is a single command entry, so its owning device is looked
                // up by epid to get the model and command list.
                vBean = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                devName = deviceIBean.getName();
                // Etype is a hex string: "10" parses to 0x10 (the sensor branch below) and "11" to
                // 0x11 (the alarm branch).
                iType = Integer.parseInt(deviceIBean.getEtype(), 16);
            } else if (linkageSelectChild.getObject() instanceof DeviceViewBean) {
                DeviceViewBean deviceVBean = (DeviceViewBean) linkageSelectChild.getObject();
                vBean = deviceVBean;

                devName = deviceVBean.getName();
                iType = Integer.parseInt(deviceVBean.getEtype(), 16);
            }

            tv_txt1.setText(devName);
            tv_txt2.setText(linkageSelectChild.getDes());


            // The order of checks matters. The type 0x01 and 0x02 checks come first, then the
            // model check runs before the curtain check, so a matching model gets the remote icon
            // whatever its type. A curtain with the excluded model falls through to the asset
            // icon.
            if (iType == 0x01) {
                //场景
                image.setImageResource(R.mipmap.ic_scene);
            }else if (iType == 0x02) {
                image.setImageResource(CommonToolUtils.getDoIconBeanByDev(vBean).getImgPath());
            }else if ("0x010A8601".equals(vBean.getModel())) {
                //遥控器
                image.setImageResource(CommonToolUtils.getRemoteControllerIconBeanByDev(vBean).getImgPath());
            }else if (iType == 0x03 && !"0x01038601".equals(vBean.getModel())) {
                //窗帘
                image.setImageResource(CommonToolUtils.getCurtainIconBeanByDev(vBean).getImgPath());
            }else {
                // Any other device loads a white icon from app assets, looked up by etype and
                // model.
                GlideUtil.loadImageFromAssert(mContext, CommonToolUtils.getIconByEtypeModelWhite(vBean.getEtype(), vBean.getModel()), image);
            }

            if (iType == 0x11) {
                //报警设备
                tv_txt_right2.setVisibility(View.VISIBLE);
                // The selected entry lives on the device view bean. A default chosen here
                // therefore persists across later binds, and the pickers start from it.
                DeviceIBean deviceIBean = vBean.getCurrentOptDeviceIBean();
                if (deviceIBean == null) {
                    // The area list is cached in the application object under a per-device key
                    // built from the epid.
                    String key = String.format("map_key_alarm_arealist_%1$s", vBean.getEpid());
                    List<AlarmAreaBean> mDatas = (List) MyApplication.getInstance().getAlarmAreaListBeanMap().get(key);
                    deviceIBean = new DeviceIBean();
                    List<DeviceIBean> dBeanList = vBean.getDeviceCmdBean().getmDeviceIList();
                    // There is no break, so the last entry whose oid is "3" becomes the default.
                    // If none matches, the empty bean created above is kept.
                    for(DeviceIBean di : dBeanList){
                        String zoneString = di.getOid();
                        if(zoneString.equals("3")){
                            deviceIBean = di;
                        }
                    }
                    if(mDatas != null){
                        // Each area with at least one zone overwrites the names and value, so the
                        // last such area, with its first zone, wins.
                        for(AlarmAreaBean areaBean : mDatas){
                            ArrayList<AlarmZoneBean> mzbeanList = areaBean.getmAlarmZoneList();
                            if(mzbeanList != null && !mzbeanList.isEmpty()){
                                AlarmZoneBean zBean = mzbeanList.get(0);
                                deviceIBean.setAlarmAreaName(areaBean.getName());
                                deviceIBean.setAlarmZoneName(zBean.getName());
                                // If the helper returns two hex digits for each id, area 1 and
                                // zone 2 join as "0102", which parses to 258 and is stored as the
                                // value "258".
                                String hex = StringUtils.getDigitHexStr(Integer.parseInt(areaBean.getId()),2) +StringUtils.getDigitHexStr( Integer.parseInt(zBean.getId()),2);
                                int iVal = Integer.parseInt(hex,16);
                                deviceIBean.setVal(iVal+"");
                            }
                        }
                    }
                    vBean.setCurrentOptDeviceIBean(deviceIBean);
                    // A freshly defaulted condition starts with a delay of 0.
                    vBean.getCurrentOptDeviceIBean().setDelay(0);
                }
                tv_txt_right1.setText(deviceIBean.getAlarmAreaName());
                tv_txt_right2.setText(deviceIBean.getAlarmZoneName());
            } else if (iType == 0x10) {

                //传感器
                String txt = "";
                DeviceIBean deviceIBean = vBean.getCurrentOptDeviceIBean();
                if (deviceIBean == null) {
                    // The default bounds come from the application's default sensor setting,
                    // through its getWendu accessor.
                    SensorSettingChild settingChild = MyApplication.getInstance().getDefaultEntitySensorSetting().getWendu();
                    List<DeviceIBean> dBeanList = vBean.getDeviceCmdBean().getmDeviceIList();
                    for (DeviceIBean di : dBeanList) {
                        String name = di.getOname();
                        // Only the first entry named "温度" is used. Its value is overwritten with
                        // the two default bounds joined by the separator.
                        if (name.equals("温度")) {
                            di.setVal(settingChild.getDefaultValue1() + AppConfig.SEPARATOR_TO_CN + settingChild.getDefaultValue2());
                            deviceIBean = di;
                            break;
                        }
                    }

                    // If no such entry exists, nothing is stored on the bean, so the next bind
                    // searches again.
                    if (null != deviceIBean) {
                        vBean.setCurrentOptDeviceIBean(deviceIBean);
                        vBean.getCurrentOptDeviceIBean().setDelay(0);
                    }
                }

                // linkage logic: 1 = condition met, 2 = condition not met
                if (deviceIBean != null) {
                    txt = deviceIBean.getName() + ":" + deviceIBean.getVal();
                } else {
                    // With no entry, the fallback text is two zeros joined by the separator.
                    txt = "0" + AppConfig.SEPARATOR_TO_CN + "0";
                }
                // Logic 1 adds the met prefix and 2 the not-met prefix. Any other value leaves the
                // text unchanged.
                if(isShowLogic && deviceIBean != null){
                    if(deviceIBean.getLinkageLogic() == 1){
                        txt = "满足 "+txt;
                    }else if(deviceIBean.getLinkageLogic() == 2){
                        txt = "不满足 "+txt;
                    }
                }
                tv_txt_right1.setText(txt);

            } else if (iType == 0x12) {
                //多传感器单联面板
                DeviceIBean deviceIBeanTemp = vBean.getCurrentOptDeviceIBean();
                if (deviceIBeanTemp == null) {
                    List<DeviceIBean> dBeanList = new ArrayList<>();
                    dBeanList = vBean.getDeviceCmdBean().getmDeviceIList();
                    // With no selection yet, the panel defaults to the first entry in its command
                    // list and starts with a delay of 0.
                    deviceIBeanTemp = dBeanList.get(0);
                    vBean.setCurrentOptDeviceIBean(deviceIBeanTemp);
                    vBean.getCurrentOptDeviceIBean().setDelay(0);
                }
                String sss = deviceIBeanTemp.getName();
                if(isShowLogic && deviceIBeanTemp != null){
                    if(deviceIBeanTemp.getLinkageLogic() == 1){
                        sss = "满足 "+sss;
                    }else if(deviceIBeanTemp.getLinkageLogic() == 2){
                        sss = "不满足 "+sss;
                    }
                }
                tv_txt_right1.setText(sss);
            } else {
                DeviceIBean deviceIBean = null;

                // A row holding a DeviceIBean directly, as the scene picker stores it, uses that
                // entry. Other rows use the entry selected on the view bean.
                if (linkageSelectChild.getObject() instanceof DeviceIBean) {
                    deviceIBean = (DeviceIBean) linkageSelectChild.getObject();
                } else {
                    deviceIBean = vBean.getCurrentOptDeviceIBean();
                }

                // An empty command list makes get(0) throw IndexOutOfBoundsException, and a
                // missing bean gives a NullPointerException. Both are caught below, and the
                // right-hand text is cleared.
                try {
                    if (deviceIBean == null) {
                        List<DeviceIBean> dBeanList = new ArrayList<>();
                        // A scene's entries come from the scene list looked up by epid rather than
                        // from the device's command list.
                        if(Integer.parseInt(vBean.getEtype(), 16) == 0x01){
                            //如果是场景
                            dBeanList = IndexUtil.getSceneListBySceneEpid(vBean.getEpid());
                        }else{
                            dBeanList = vBean.getDeviceCmdBean().getmDeviceIList();
                        }
                        deviceIBean = dBeanList.get(0);
                        vBean.setCurrentOptDeviceIBean(deviceIBean);
                        vBean.getCurrentOptDeviceIBean().setDelay(0);
                    }else{
                        // For an existing entry, find a scene by the gateway MAC and the entry's
                        // value and copy its zone id and name onto the entry.
                        String zoneTemp = vBean.getGwMac();
                        DeviceIBean sIBean = IndexUtil.getSceneByMacVal(zoneTemp, deviceIBean.getVal());
                        if(sIBean != null){
                            deviceIBean.setZoneId(sIBean.getZoneId());
                            deviceIBean.setZoneName(sIBean.getZoneName());
                        }

                    }
                    if (Integer.parseInt(vBean.getEtype(), 16) == 0x01) {
                        image.setImageResource(R.mipmap.ic_scene);
                        // Without logic, a fixed label is shown in place of the entry name.
                        String sss = "场景";
                        if(isShowLogic && deviceIBean != null){
                            sss = deviceIBean.getName();
                            if(deviceIBean.getLinkageLogic() == 1){
                                sss = "满足 "+sss;
                            }else if(deviceIBean.getLinkageLogic() == 2){
                                sss = "不满足 "+sss;
                            }
                        }
                        tv_txt_right1.setText(sss);
                    } else {
                        // Non-scene rows show the entry name and value as "name:value" before any
                        // logic prefix.
                        String sss = deviceIBean.getName() + ":" + deviceIBean.getVal();
                        if(isShowLogic && deviceIBean != null){
                            if(deviceIBean.getLinkageLogic() == 1){
                                sss = "满足 "+sss;
                            }else if(deviceIBean.getLinkageLogic() == 2){
                                sss = "不满足 "+sss;
                            }
                        }
                        tv_txt_right1.setVisibility(View.VISIBLE);
                        tv_txt_right1.setText(sss);
                    }
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    tv_txt_right1.setText("");
                }

            }


        }
        // The anonymous listeners below need a final reference to the swipe layout.
        final SwipeMenuLayout finalSml = sml;
        view_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the swipe menu first so the row slides back before the edit or dialog
                // starts.
                finalSml.quickClose();
                // The owner edits time rows through the listener; device rows open a picker inside
                // this adapter.
                if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_TIME_POINT) {
                    if(mSlideClickListener != null)mSlideClickListener.onClickEditTime(position);
                }else if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_TIME_RANG) {
                    if(mSlideClickListener != null)mSlideClickListener.onClickEditTime(position);
                } else {
                    showDeviceAttrSelectDialog(position);
                }
            }
        });

        tv_menu_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalSml.quickClose();
                // The adapter does not remove the row itself; removal and refresh are left to the
                // listener.
                if(mSlideClickListener != null)mSlideClickListener.onDelete(position);
            }
        });

        return convertView;
    }

    /**
     * Holds the device of the most recently opened picker. The picker callbacks write through this
     * field, not through the local variable.
     */
    DeviceViewBean deviceViewBean;

    private void showDeviceAttrSelectDialog(final int position) {
        DeviceViewBean deviceViewBean = null;
        Object obj = mList.get(position).getObject();
        DeviceIBean dBean = new DeviceIBean();
        if (obj instanceof DeviceViewBean) {
            deviceViewBean = (DeviceViewBean) obj;
        }else if (obj instanceof DeviceIBean) {
            dBean = (DeviceIBean) obj;
            deviceViewBean = IndexUtil.getDeviceByEpid(dBean.getEpid());
            deviceViewBean.setCurrentOptDeviceIBean(dBean);
        } else {
            // A null object reaches this branch, and the null check below then returns without
            // opening a picker.
            deviceViewBean = (DeviceViewBean) mList.get(position).getObject();
        }
        this.deviceViewBean = deviceViewBean;


        if(deviceViewBean==null){return;}

        // The same hex etype parse as in getView selects which picker to open.
        int iType = Integer.parseInt(deviceViewBean.getEtype(), 16);



        if (iType == 0x10) {
            //传感器
            PickerSensorDeviceSelectCmdOpt optPicker = new PickerSensorDeviceSelectCmdOpt(mContext, deviceViewBean, isShowLogic, new PickerSensorDeviceSelectCmdOpt.PickerListener() {
                @Override
                public void select(DeviceIBean dBean) {
                    SelectedConditionDeviceListAdapter.this.deviceViewBean.setCurrentOptDeviceIBean(dBean);
                    // Replacing the row object with the view bean makes the next bind take the
                    // DeviceViewBean path and show the new selection.
                    mList.get(position).setObject(SelectedConditionDeviceListAdapter.this.deviceViewBean);
                    notifyDataSetChanged();
                }
            });
            optPicker.show();
        } else if (iType == 0x11) {
            //报警设备
            PickerAlarmDeviceSelectCmdOpt optPicker = new PickerAlarmDeviceSelectCmdOpt(mContext, deviceViewBean, isShowLogic, new PickerAlarmDeviceSelectCmdOpt.PickerListener() {
                @Override
                public void select(DeviceIBean dBean) {
                    SelectedConditionDeviceListAdapter.this.deviceViewBean.setCurrentOptDeviceIBean(dBean);
                    mList.get(position).setObject(SelectedConditionDeviceListAdapter.this.deviceViewBean);
                    notifyDataSetChanged();
                }
            });
            optPicker.show();
        } else if (iType == 0x01) {
            //场景
            if(isShowLogic){
                PickerSceneSelectDeviceIBean optPicker = new PickerSceneSelectDeviceIBean(mContext, false, deviceViewBean.getCurrentOptDeviceIBean(), isShowLogic, new PickerSceneSelectDeviceIBean.PickerListener() {
                    @Override
                    public void select(DeviceIBean dBean) {
                        SelectedConditionDeviceListAdapter.this.deviceViewBean.setCurrentOptDeviceIBean(dBean);
                        // Unlike the other pickers, this one stores the scene entry itself. The
                        // next bind then looks its device up by epid and shows this entry.
                        mList.get(position).setObject(dBean);
                        notifyDataSetChanged();
                    }
                });
                optPicker.show();
            }

        } else if (iType == 0x12) {
            //多传感器 单联面板
            PickerPanelSelectCmdOpt optPicker = new PickerPanelSelectCmdOpt(mContext, true, deviceViewBean, isShowLogic, new PickerPanelSelectCmdOpt.PickerListener() {
                @Override
                public void select(DeviceIBean dBean) {
                    SelectedConditionDeviceListAdapter.this.deviceViewBean.setCurrentOptDeviceIBean(dBean);
                    mList.get(position).setObject(SelectedConditionDeviceListAdapter.this.deviceViewBean);
                    notifyDataSetChanged();
                }
            });
            optPicker.show();
        } else {
            // Every type not handled above uses the common command picker.
            PickerCommonDeviceSelectCmdOpt optPicker = new PickerCommonDeviceSelectCmdOpt(mContext, false, deviceViewBean, isShowLogic, new PickerCommonDeviceSelectCmdOpt.PickerListener() {
                @Override
                public void select(DeviceIBean dBean) {
                    SelectedConditionDeviceListAdapter.this.deviceViewBean.setCurrentOptDeviceIBean(dBean);
                    mList.get(position).setObject(SelectedConditionDeviceListAdapter.this.deviceViewBean);
                    notifyDataSetChanged();
                }
            });
            optPicker.show();
        }
    }

    /**
     * Positions are indexes into mList as of the moment the row was bound.
     */
    public interface OnSlideItemClickListener {
        void onClickEditTime(int pos);
        void onDelete(int pos);
    }

    /**
     * Passing null turns off the time-edit and delete callbacks, because the handlers check for
     * null.
     */
    public void setSlideClickListener(OnSlideItemClickListener mSlideClickListener) {
        this.mSlideClickListener = mSlideClickListener;
    }
}
