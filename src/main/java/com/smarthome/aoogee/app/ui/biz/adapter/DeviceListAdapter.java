/*
 * Shows a room's devices as list rows and lets the user drag rows to reorder them. The area
 * constructor sets the first order: a saved list of endpoint ids if one exists, otherwise a
 * type-then-name sort. Each bind in convert first hides every optional view. It then rebuilds the
 * row's icon, name, switch image and status text from the device bean and the live state kept by
 * MyApplication, and writes the on/off result back into the bean's val. Edit mode and the wink
 * flag are applied last, so they override what the type-specific branches chose.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.OnItemMoveListener;
import com.smarthome.aoogee.app.ui.biz.others.Etype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> implements OnItemMoveListener {


    private DialogCommonView mCommonDialog;
    private List<DeviceViewBean> mList;

    public DeviceListAdapter(@LayoutRes int layoutResId, int type, @Nullable List<DeviceViewBean> data) {
        super(layoutResId, data);
    }

    public DeviceListAdapter(@LayoutRes int layoutResId, @Nullable List<DeviceViewBean> data) {
        super(layoutResId, data);
    }

    /**
     * Builds the list in the order saved for this area, or falls back to a type-and-name sort when
     * no order is saved.
     */
    public DeviceListAdapter(Context ctxt, @LayoutRes int layoutResId,
                             String areaId, int orderType, @Nullable List<DeviceViewBean> data) {
        super(layoutResId, data);

        // The query string names the area and asks for device sorting; the result is a list of
        // endpoint ids, treated here as an ordered list and never as null.
        List<String> ids = IndexUtil.getSortMap(String.format("mean=sort&areaId=%s&targetType=device", areaId));
        if (ids.size() > 0) {
            // Matching works on a deep copy, so removing beans from tmp leaves the caller's list
            // untouched.
            List<DeviceViewBean> tmp = CommonUtils.deepCopy(data);
            List<DeviceViewBean> newData = new ArrayList<>();
            // For each saved id, the first bean with that epid moves to newData and leaves tmp, so
            // a repeated id finds nothing the second time and an id with no device is skipped.
            // Example: ids [B, A] and data [A, C, B] give [B, A], with C left in tmp.
            for (int i = 0; i < ids.size(); i++) {
                String epId = ids.get(i);
                for (int j = 0; j < tmp.size(); j++) {
                    DeviceViewBean db = tmp.get(j);
                    if (epId.equals(db.getEpid())) {
                        newData.add(db);
                        tmp.remove(j);
                        break;
                    }
                }
            }
            // Devices with no saved position keep their original relative order and go after the
            // saved ones, so the example ends as [B, A, C].
            newData.addAll(tmp);
            setList(newData);
        } else {
            // Unlike the branch above, this sorts the caller's own list in place before handing it
            // to the adapter.
            sortListByName(data);
            setList(data);
        }
    }

    /**
     * Despite the name, devices are ordered by the rank from etypeSort first, and the name only
     * breaks ties.
     */
    private void sortListByName(List<DeviceViewBean> list) {
        Collections.sort(list, new Comparator<DeviceViewBean>() {
            @Override
            public int compare(DeviceViewBean lhs, DeviceViewBean rhs) {
                // The rank difference is cut down to its sign. Example: a gateway (rank 1) against
                // a light (rank 3) gives -2, so -1 is returned and the gateway comes first.
                int result = etypeSort(lhs) - etypeSort(rhs);
                if (result > 0) {
                    //多半换位置
                    return 1;
                } else if (result < 0) {
                    //少数不换位置
                    return -1;
                } else {
                    // Equal ranks, such as two lights, fall back to plain String ordering of the
                    // names.
                    return lhs.getName().compareTo(rhs.getName());
                }
            }
        });
    }

    /**
     * Maps a device type to its sort rank: gateway 1, panel 2, light 3, curtain 4, air conditioner
     * 5, and 99 for the rest.
     */
    private int etypeSort(DeviceViewBean dvb) {
        // The etype string is read as base-16 digits with no "0x" prefix, so "0A" becomes 10; any
        // other text throws NumberFormatException.
        int etype = Integer.parseInt(dvb.getEtype(), 16);
        switch (etype) {
            case Etype.GATEWAY:
                return 1;
            case Etype.PANEL:
                return 2;
            case Etype.CURTAIN:
                return 4;
            case Etype.LIGHT:
                return 3;
            case Etype.AIR_CONDITION:
                return 5;
            case Etype.NUANTONG:
                // The ctype is parsed as decimal and compared with 0x15 (21) and 0x14 (20). Any
                // other ctype falls through to the default and ranks 99.
                if (Integer.parseInt(dvb.getCtype()) == 0x15)   return 6;
                else if (Integer.parseInt(dvb.getCtype()) == 0x14) return 7;
            default:
                return 99;
        }
    }
    @Override
    protected void convert(BaseViewHolder helper, final DeviceViewBean item) {

        // Every optional view starts hidden because view holders are recycled. Without this reset,
        // a row could keep the buttons or status text of the device it showed before.
        helper.setGone(R.id.tv_head_name, true);
        helper.setGone(R.id.myGridView, true);
        helper.setGone(R.id.view_weight1, true);
        helper.setGone(R.id.iv_btn1, true);
        helper.setGone(R.id.iv_btn_onoff_off, true);
        helper.setGone(R.id.iv_btn_onoff_on, true);
        helper.setGone(R.id.tv_air_con_state, true);



        // The reset above still runs for a null item, so its row appears with only the base views.
        if (item == null) return;
        int etype = Integer.parseInt(item.getEtype(), 16);
        int ctype = 0;
        // A missing ctype is taken as 0, so the curtain ctype checks below simply do not match.
        if (item.getCtype() != null) ctype = Integer.parseInt(item.getCtype());

        //设置icon
        try {
            // The icon sources are tried in order and the first match wins. For example, the model
            // checked on 137 only matters for devices that are neither floor heating nor lights.
            if (etype == Etype.NUANTONG) {
                // The asset map key joins the raw etype and ctype strings with the underscore
                // separator.
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.deviceIconMap_white.get(item.getEtype() + AppConfig.SEPARATOR_UNDERLINE + item.getCtype()), (ImageView) helper.getView(R.id.iv_icon));
            } else if (etype == Etype.LIGHT) {
                 helper.setImageResource(R.id.iv_icon, CommonToolUtils.getDoIconBeanByDev(item).getImgPath());
            } else if ("0x010A8601".equals(item.getModel())) {
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getRemoteControllerIconBeanByDev(item).getImgPath());
            } else if (etype == Etype.CURTAIN) {
                if(!"0x01038601".equals(item.getModel())){
                    helper.setImageResource(R.id.iv_icon, CommonToolUtils.getCurtainIconBeanByDev(item).getImgPath());
                }else{
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.getEtype(), item.getModel()), (ImageView) helper.getView(R.id.iv_icon));
                }
            } else if ("0x01128620".equals(item.getModel())) {
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getFk20IconBeanByVal(CommonToolUtils.getDoIconVal(item)).getImgPath());
            } else {
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.getEtype(), item.getModel()), (ImageView) helper.getView(R.id.iv_icon));
            }
        } catch (NumberFormatException e) {
            // A NumberFormatException from an icon lookup is logged and the row keeps whatever
            // icon the recycled view had.
            e.printStackTrace();
        }

        String isDeviceOnlineOffline = MyApplication.getInstance().getCurrentDeviceOnlineOffline(item.getEpid());
        // The value "1" marks a device that is not reachable. The listed models get the sleep
        // suffix and every other model gets the offline suffix, and in both cases the whole row is
        // drawn at half opacity.
        if ("1".equals(isDeviceOnlineOffline)) {
            if ("0x01128613".equals(item.getModel())
                    || "0x01108604".equals(item.getModel())
                    || "0x01108605".equals(item.getModel())
                    || "0x01108606".equals(item.getModel())
                    || "0x01108607".equals(item.getModel())
                    || "0x010A8601".equals(item.getModel())) {
                helper.setText(R.id.tv_name, item.getName() + " (睡眠)");
            } else {
                helper.setText(R.id.tv_name, item.getName() + " (离线)");
            }
            helper.getView(R.id.ll_device).setAlpha(0.5f);
        } else {
            helper.setText(R.id.tv_name, item.getName());
            helper.getView(R.id.ll_device).setAlpha(1.0f);
        }
        //设置显示
        if (Etype.DO == etype || Etype.LIGHT == etype || Etype.CURTAIN == etype || Etype.AIR_CONDITION == etype || Etype.MUSIC == etype
                || Etype.SCENE == etype || Etype.AIRSWITCH == etype) { //功能类型在列表内
            // This ctype is parsed as decimal, so it matches the string "7".
            if (etype == Etype.LIGHT && 0x07 == Integer.parseInt(item.getCtype())) { //蓝牙控制器没得开关

                helper.setGone(R.id.iv_btn1, true);
                helper.setGone(R.id.view_weight1, true);

            } else {
                helper.setVisible(R.id.iv_btn1, true);
                helper.setVisible(R.id.view_weight1, true);
            }

            String state = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "1");
            if (!StringUtils.isEmpty(state) && state.equals("1")) {
                helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_on);
                item.setVal("1");
            } else {
                helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                item.setVal("0");
            }
            // Curtains with ctype 0x17 (23) or 0x03 (3) replace the key "1" result with a position
            // read from key "4" or key "2". A value of 10 or more shows as on, so "35" gives on,
            // "5" gives off, and an empty value gives off.
            if (Etype.CURTAIN == etype) {

                if (0x17 == ctype) {
                    String currentState = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "4");
                    if (StringUtils.isEmpty(currentState)) {
                        helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                        item.setVal("0");
                    } else {
                        if (Integer.parseInt(currentState) >= 10) {
                            helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_on);
                            item.setVal("1");
                        } else {
                            helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                            item.setVal("0");
                        }
                    }
                } else if (0x03 == ctype) {
                    String currentState = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "2");
                    if (StringUtils.isEmpty(currentState)) {
                        helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                        item.setVal("0");
                    } else {
                        if (Integer.parseInt(currentState) >= 10) {
                            helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_on);
                            item.setVal("1");
                        } else {
                            helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                            item.setVal("0");
                        }
                    }
                }
            }
            if (Etype.AIR_CONDITION == etype) { //空调
                // For these two models, the on flag is the last character of the converted 16th
                // blank-separated token, which sits at index 0 after the reverse. The argument
                // string must therefore have at least 16 tokens when it is not empty.
                if ("0x010487EA".equals(item.getModel()) || "0x010486EA".equals(item.getModel())) {
                    //如果空调开了，则返回的状态为非空，所以参数有
                    String obtainArg = MyApplication.getInstance().getAirConditionerArg(item.getEpid());
                    boolean isOn = false;
                    if (!StringUtils.isEmpty(obtainArg)) {
                        String allInfo = StringUtils.parseHex2BinaryStr(obtainArg.split(AppConfig.SEPARATOR_BLANK)[15]);
                        List<String> allInfoList = Arrays.asList(allInfo.split(""));
                        Collections.reverse(allInfoList);
                        if (allInfoList.size() > 0 && "1".equals(allInfoList.get(0))) {
                            isOn = true;
                        } else {
                            isOn = false;
                        }
                    }
                    // A non-empty key "1" state always wins, and the argument-derived flag only
                    // decides when that state is empty. Neither path here updates item's val.
                    if (StringUtils.isEmpty(state)) {
                        if (isOn) {
                            helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_on);
                        } else {
                            helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                        }
                    } else {
                        if ("1".equals(state)) {
                            helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_on);
                        } else {
                            helper.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                        }
                    }
                }

                //空调温度
                String currentState = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "6");
                String disState = currentState;
                try {
                    // Readings above 100 are taken as tenths of a degree, so "265" shows as
                    // "26.5". A reading like "26" is shown unchanged, and a non-numeric or missing
                    // reading shows as "0".
                    if (Integer.parseInt(currentState) > 100) {
                        disState = String.format("%.1f", Integer.parseInt(currentState) / 10.0);
                    }
                } catch (NumberFormatException e) {
                    disState = "0";
                } catch (NullPointerException e) {
                    disState = "0";
                }

                //温度模式
                String airWorkMode = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "3");
                String workModeStr = "";
                // Mode codes "0" to "6" map to fixed labels and any other code gets the other-mode
                // label. With the earlier example and mode "1", the status text reads "26.5℃/制冷".
                switch (airWorkMode) {
                    case "0":
                        workModeStr = "自动";
                        break;
                    case "1":
                        workModeStr = "制冷";
                        break;
                    case "2":
                        workModeStr = "除湿";
                        break;
                    case "3":
                        workModeStr = "送风";
                        break;
                    case "4":
                        workModeStr = "制热";
                        break;
                    case "5":
                        workModeStr = "地暖";
                        break;
                    case "6":
                        workModeStr = "地暖+制热";
                        break;
                    default:
                        workModeStr = "其他模式";
                        break;
                }
                helper.setText(R.id.tv_air_con_state, String.format("%s℃/%s", disState, workModeStr));
                // This check runs after the status text is set, so it can still hide the switch
                // and status views for this model. Edit mode hides only the status text.
                if("0x01048601".equals(item.getModel())){//空调紧急模块控制的空设隐藏所有元素
                    helper.setGone(R.id.view_weight1, true);
                    helper.setGone(R.id.iv_btn1, true);
                    helper.setGone(R.id.iv_btn_onoff_off, true);
                    helper.setGone(R.id.iv_btn_onoff_on, true);
                    helper.setGone(R.id.tv_air_con_state, true);
                }else if (DeviceListFragment.isEditMode()) {
                    helper.setGone(R.id.tv_air_con_state, true);
                } else {
                    helper.setVisible(R.id.tv_air_con_state, true);
                }

            } //------end 0x04

            // 显示普通设备分组标识
            if ("1".equals(item.getGroupFlag())) { // 普通设备加入了分组
                helper.setVisible(R.id.iv_group_flag, true);
                // For flag "1" the icon is only replaced when ctrlType is "11"; otherwise the
                // image already in the recycled view stays.
                if ("11".equals(item.getCtrlType())) {
                    helper.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag_can);
                }
            } else if ("2".equals(item.getGroupFlag())) {
                helper.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag_dali);
                helper.setVisible(R.id.iv_group_flag, true);
            } else {
                helper.setGone(R.id.iv_group_flag, true);
            }
        } else if (0x09 == etype || 0x08 == etype || 0x07 == etype || 0x0E == etype || 0x06 == etype || 0x15 == etype) { //0x06(门锁) 0x15(猫眼) 图标显示
            helper.setGone(R.id.view_weight1, true);
        } else if (Etype.GATEWAY == etype || Etype.PANEL == etype || Etype.SENSOR == etype || Etype.CONTROLLER == etype) { //这些类型都没得右侧区域设置
            helper.setGone(R.id.view_weight1, true);
            helper.setGone(R.id.iv_btn1, true);
            helper.setGone(R.id.iv_btn_onoff_off, true);
            helper.setGone(R.id.iv_btn_onoff_on, true);
            helper.setGone(R.id.iv_group_flag, true);
        }
        //编辑模式
        if (DeviceListFragment.isEditMode()) {
            helper.setVisible(R.id.civ_delete, true);
            helper.setGone(R.id.iv_btn1, true);
            helper.setGone(R.id.iv_btn_onoff_off, true);
            helper.setGone(R.id.iv_btn_onoff_on, true);
        } else {
            helper.setGone(R.id.civ_delete, true);
        }

        //闪光
        if (item.isWink()) {
            startAnimation(item, helper.getView(R.id.iv_icon));
        } else {
            stopAnimation(helper.getView(R.id.iv_icon));
        }
    }


    /**
     * Moves the bean within the adapter's own data list and animates only that one move. Example:
     * [A, B, C, D] moved from 1 to 3 becomes [A, C, D, B].
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        DeviceViewBean currentItem = getData().get(fromPosition);
        getData().remove(fromPosition);
        getData().add(toPosition, currentItem);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Swaps in an orange icon for the listed models and flashes the icon view; other models flash
     * their current icon.
     */
    private void startAnimation(final DeviceViewBean item, final ImageView iv) {
        int resColorId = 0;
        switch (item.getModel()) {
            case "0x01128611":
            case "0x01128612":
            case "0x01128712":
                resColorId = R.mipmap.icon_device_fb10_orange;
                break;
            case "0x01128613":
                resColorId = R.mipmap.icon_device_fb13_orange;
                break;
            case "0x01128621":
            case "0x01128622":
            case "0x01128623":
            case "0x01128627":
            case "0x01128628":
            case "0x01128629":
                resColorId = R.mipmap.icon_device_fk06_orange;
                break;
            case "0x01128624":
                resColorId = R.mipmap.icon_device_fk02_orange;
                break;
            case "0x01128625":
                resColorId = R.mipmap.icon_device_fk04_orange;
                break;
            case "0x01128631":
            case "0x01128731":
                resColorId = R.mipmap.icon_device_fb22_orange;
                break;
            default:
                break;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wink_flash);
        // RESTART begins each cycle from the start of the flash. A repeat count of 14 gives 15
        // cycles in total before onAnimationEnd runs.
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(14);
        if (resColorId != 0)  iv.setImageResource(resColorId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // When the flash ends, the wink flag is cleared so a later rebind does not restart it,
            // and the rows are bound again, so convert restores its icon with its own lookup in
            // whichever view shows the item now, never in one recycled for another device.
            @Override
            public void onAnimationEnd(Animation animation) {
                item.setWink(false);
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The flag cleared in onAnimationEnd is what stops the next convert from starting this
        // flash again.
        iv.startAnimation(animation);
    }

    /**
     * Used by convert for rows whose item is not winking.
     */
    private void stopAnimation(ImageView iv) {
        iv.clearAnimation();
    }
}
