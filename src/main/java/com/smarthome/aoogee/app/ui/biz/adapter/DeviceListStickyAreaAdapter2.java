/*
 * Shows devices grouped by zone in a sectioned RecyclerView, with one header per zone id and one
 * row per device whose zone id matches. The constructor groups the flat device list into devMap,
 * and the section counts and row binding read from that map. Binding looks up the current device
 * record by epid, then reads online status and state attributes from MyApplication to choose the
 * row's label, icon, switch image and air-conditioner summary; DeviceListFragment's edit mode
 * overrides the controls at the end. Clicks go to the registered OnClickListener. onItemMove
 * reorders both the flat list and the zone's list during a drag, notifyItem turns a device index
 * into an adapter position to refresh, and getData rebuilds devMap from the flat list.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.OnItemMoveListener;
import com.smarthome.aoogee.app.utils.sectioned.SectionedRecyclerViewAdapter;
import com.smarthome.aoogee.app.ui.biz.others.Etype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Section headers use HeaderHolder, rows use DeviceAdapter, and there are no footers. Each section
 * is one entry of zoneList, in the same order.
 */
public class DeviceListStickyAreaAdapter2 extends SectionedRecyclerViewAdapter<DeviceListStickyAreaAdapter2.HeaderHolder, DeviceListStickyAreaAdapter2.DeviceAdapter, RecyclerView.ViewHolder> implements OnItemMoveListener {

    /**
     * Receives row, long-press and child-view clicks. It may be null; every click handler checks
     * for that before forwarding.
     */
    OnClickListener listener;
    Context context;
    LayoutInflater mInflater;
    List<String> zoneList;
    /**
     * Flat list of devices across all zones. onItemMove, setList, notifyItem(String) and getData
     * work on it, but rows are drawn from devMap.
     */
    List<DeviceViewBean> deviceViewBeanList;
    /**
     * Maps a zone id to the devices shown under that zone's header, in display order. It is filled
     * in the constructor and rebuilt by getData.
     */
    Map<String, List<DeviceViewBean>> devMap = new HashMap<>();

    /**
     * ids gives the section order. Each id gets a list, possibly empty, so every section has an
     * entry in devMap.
     */
    public DeviceListStickyAreaAdapter2(Context context, List<String> ids, List<DeviceViewBean> deviceViewBeanList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.zoneList = ids;
        this.deviceViewBeanList = deviceViewBeanList;

        // This is a nested scan costing zones times devices. A device whose zone id is not in ids
        // appears in no section.
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            List<DeviceViewBean> deviceViewBeans = new ArrayList<>();
            for (int j = 0; j < deviceViewBeanList.size(); j++) {
                DeviceViewBean bean = deviceViewBeanList.get(j);
                // Devices that CommonToolUtils.showDevice rejects are left out of every section,
                // even though they stay in deviceViewBeanList.
                if (CommonToolUtils.showDevice(context, bean.getEpid())) {
                    if (id.equals(deviceViewBeanList.get(j).getZoneId())) {
                        deviceViewBeans.add(bean);
                    }
                }
            }
            devMap.put(id, deviceViewBeans);
        }
    }

    @Override
    protected int getSectionCount() {
        // A null zoneList gives an empty adapter rather than an exception. The other methods still
        // call zoneList.get directly.
        return zoneList == null ? 0 : zoneList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        String zoneId = zoneList.get(section);
        // A zone with no devMap entry counts as zero rows. For example, if zone "A" maps to 3
        // beans, the section has 3 rows.
        return devMap.get(zoneId) == null ? 0 : devMap.get(zoneId).size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header view is inflated into the parent with attachToRoot false, so the RecyclerView
        // can attach it itself.
        View view = mInflater.inflate(R.layout.item_device_header, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected DeviceAdapter onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_device_list_new, parent, false);
        return new DeviceAdapter(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, final int section) {
        String zoneId = zoneList.get(section);
        // The title comes from the zone record that IndexUtil holds for this id, not from the id
        // string.
        ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(zoneId);
        //如果zoneBean没有权限则跳过渲染
        if (!zoneBean.isHasPermission()) {
            return;
        }
        holder.tvTitle.setText(zoneBean.getName());
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected DeviceAdapter onBindItemViewHolder(DeviceAdapter holder, int section, int position) {
        // Returns the bound holder, or null without binding when the zone has no list, the
        // position is past its end, or the device lookup yields null.
        DeviceViewBean deviceViewBean;
        String currentZoneId = zoneList.get(section);
        if (devMap.get(currentZoneId) == null) {
            return null;
        }
        // This guards against a position computed from an older row count after the zone's list
        // has shrunk.
        if (position >= devMap.get(currentZoneId).size()) {
            return null;
        }
        deviceViewBean = devMap.get(currentZoneId).get(position);

        try {
            // The devMap entry supplies only the epid; the row is drawn from the record IndexUtil
            // currently holds. If the lookup throws NullPointerException, the devMap bean is kept
            // instead.
            deviceViewBean = IndexUtil.getDeviceByEpid(deviceViewBean.getEpid());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (deviceViewBean == null) {
            return null;
        }

        String name = deviceViewBean.getName();
        // etype is parsed as hexadecimal and ctype as decimal. For example, an etype of "1A" gives
        // 26 while a ctype of "23" gives 23. A value that cannot be parsed throws
        // NumberFormatException out of the bind.
        int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
        int ctypeInt = Integer.parseInt(deviceViewBean.getCtype());
        // An online/offline value of "1" takes the dimmed branch. The listed models get a sleep
        // suffix and every other model gets an offline suffix, and the row is drawn at half
        // opacity.
        if ("1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid()))) {
            if ("0x01128613".equals(deviceViewBean.getModel())
                    || "0x01108604".equals(deviceViewBean.getModel())
                    || "0x01108605".equals(deviceViewBean.getModel())
                    || "0x01108606".equals(deviceViewBean.getModel())
                    || "0x01108607".equals(deviceViewBean.getModel())
                    || "0x010A8601".equals(deviceViewBean.getModel())
                    || "0x01148601".equals(deviceViewBean.getModel())
                    ) {
                holder.tvName.setText(name + " (休眠)");
            } else {
                holder.tvName.setText(name + " (离线)");
            }
            holder.itemView.setAlpha(0.5f);
        } else {
            holder.tvName.setText(name);
            // Opacity is reset to full because holders are recycled, and a holder may still carry
            // 0.5 from a dimmed row.
            holder.itemView.setAlpha(1.0f);
        }
        // The click handlers below capture this final copy, so a click reports the record that was
        // looked up during this bind.
        final DeviceViewBean finalDeviceViewBean = deviceViewBean;
        // One shared handler serves ivOn, ivOff, ivOnOff and ivDel. It passes the clicked view's
        // id so the listener can tell which control was pressed.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemChildClick(finalDeviceViewBean, v.getId());
                    Log.i("TAG", "点击了: " + position);
                }
            }
        };

        // Every optional control is hidden first, so a recycled holder shows only what this
        // device's branch turns back on.
        holder.tvHeadName.setVisibility(View.GONE);
        holder.weight.setVisibility(View.GONE);
        holder.ivOnOff.setVisibility(View.GONE);
        holder.ivOn.setVisibility(View.GONE);
        holder.ivOff.setVisibility(View.GONE);
        holder.ivGroupFlag.setVisibility(View.GONE);
        holder.tvAirConState.setVisibility(View.GONE);

        // The icon source is chosen in order: lights, the one remote-controller model, curtains
        // except one model, the one model with a value-based icon, then an asset looked up by
        // etype and model. Only the first match applies.
        if (etypeInt == Etype.LIGHT) {
            int doImg = CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath();
            holder.ivIcon.setImageResource(doImg);
        } else if ("0x010A8601".equals(deviceViewBean.getModel())) {
            int imgPath = CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath();
            holder.ivIcon.setImageResource(imgPath);
        } else if (etypeInt == Etype.CURTAIN && !"0x01038601".equals(deviceViewBean.getModel())) {
            int imgPath = CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath();
            holder.ivIcon.setImageResource(imgPath);
        } else if ("0x01128620".equals(deviceViewBean.getModel())) {
            String doIconVal = CommonToolUtils.getDoIconVal(deviceViewBean);
            int imgPath = CommonToolUtils.getFk20IconBeanByVal(doIconVal).getImgPath();
            holder.ivIcon.setImageResource(imgPath);
        } else {
            GlideUtil.loadImageFromAssert(context, CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel()), holder.ivIcon);
        }
        // Etypes that match no case keep the hidden controls set above and get no on/off handler.
        switch (etypeInt) {
            case Etype.CONTROLLER:
            case Etype.SENSOR:
            case Etype.PANEL:
            case Etype.GATEWAY:
                holder.weight.setVisibility(View.GONE);
                holder.ivOnOff.setVisibility(View.GONE);
                holder.ivOn.setVisibility(View.GONE);
                holder.ivOff.setVisibility(View.GONE);
                break;
            case Etype.NUANTONG:
                // NUANTONG first replaces the icon with an asset keyed by etype, the underline
                // separator and the decimal ctype, then falls through to wire ivOn and ivOff.
                // Those two stay hidden, though, because nothing here makes them visible.
                GlideUtil.loadImageFromAssert(context, CommonToolUtils.deviceIconMap_white.get(deviceViewBean.getEtype() + AppConfig.SEPARATOR_UNDERLINE + ctypeInt), holder.ivIcon);
                // fall through
            case Etype.TV:
            case Etype.AMPLIFIER:
            case Etype.PROJECTOR:
            case Etype.PLAYER:
            case Etype.SEQUENCER:
                holder.ivOn.setOnClickListener(onClickListener);
                holder.ivOff.setOnClickListener(onClickListener);
                break;
            case Etype.SCENE:
            case Etype.LIGHT:
            case Etype.CURTAIN:
            case Etype.AIR_CONDITION:
            case Etype.MUSIC:
            case Etype.AIRSWITCH:
            case Etype.DO:
                holder.weight.setVisibility(View.VISIBLE);
                holder.ivOnOff.setVisibility(View.VISIBLE);
                // Attribute "1" of the device state drives the switch image. A value of "1" sets
                // the bean's val to "1" and shows the on image; an empty or any other value sets
                // "0" and shows the off image.
                String state = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
                if (!StringUtils.isEmpty(state) && "1".equals(state)) {
                    deviceViewBean.setVal("1");
                    holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_on);
                } else {
                    deviceViewBean.setVal("0");
                    holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_off);
                }

                //窗帘
                if (etypeInt == Etype.CURTAIN) {
                    // For curtains, this result replaces the attribute "1" result above. Group
                    // curtains treat any non-empty value of attribute "1" other than "0" as open.
                    if (!"0".equals(deviceViewBean.getGroupFlag())) {
                        //组设备  双向窗帘组设备 不需要判断方向
                        String devStateVal = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
                        if (!StringUtils.isEmpty(devStateVal) && !"0".equals(devStateVal)) {
                            //有值并且不为0  显示打开
                            holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_on);
                            deviceViewBean.setVal("1");
                        } else {
                            //没值或者为0  显示关闭
                            holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_off);
                            deviceViewBean.setVal("0");
                        }
                    } else {
                        // A single curtain reads attribute "4" when ctype is 23 and attribute "2"
                        // when ctype is 3, and it counts as open at 10 or more. For example, "45"
                        // shows on and "5" shows off. Other ctypes keep the attribute "1" result.
                        // A non-numeric value throws NumberFormatException.
                        if (23 == ctypeInt) {
                            //正向
                            //获取开关值
                            String devStateVal = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "4");
                            if (StringUtils.isEmpty(devStateVal)) {
                                //没值  关闭
                                holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_off);
                                deviceViewBean.setVal("0");
                            } else {
                                if (Integer.parseInt(devStateVal) >= 10) {
                                    //>=10  打开
                                    holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_on);
                                    deviceViewBean.setVal("1");
                                } else {
                                    //<10  关闭
                                    holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_off);
                                    deviceViewBean.setVal("0");
                                }
                            }
                        } else if (3 == ctypeInt) {
                            //反向
                            //获取开关值
                            String devStateVal = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2");
                            if (StringUtils.isEmpty(devStateVal)) {
                                //没值  关闭
                                holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_off);
                                deviceViewBean.setVal("0");
                            } else {
                                if (Integer.parseInt(devStateVal) >= 10) {
                                    //>=10  打开
                                    holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_on);
                                    deviceViewBean.setVal("1");
                                } else {
                                    //<10  关闭
                                    holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_off);
                                    deviceViewBean.setVal("0");
                                }
                            }
                        }
                    }
                }

                // ctype 7 hides the switch for any etype in this group. This also overrides the
                // visibility set just above for curtains and lights.
                if (7 == ctypeInt) {
                    //隐藏开关图标
                    holder.weight.setVisibility(View.GONE);
                    holder.ivOnOff.setVisibility(View.GONE);
                } else {
                    holder.weight.setVisibility(View.VISIBLE);
                    holder.ivOnOff.setVisibility(View.VISIBLE);
                }
                // This air-conditioner model never shows any switch control.
                if (etypeInt == Etype.AIR_CONDITION && "0x01048601".equals(deviceViewBean.getModel())) {
                    holder.weight.setVisibility(View.GONE);
                    holder.ivOnOff.setVisibility(View.GONE);
                    holder.ivOn.setVisibility(View.GONE);
                    holder.ivOff.setVisibility(View.GONE);
                }
                // For other air-conditioner models, a summary of power and mode is shown, but only
                // when attribute "1" is "1".
                if (etypeInt == Etype.AIR_CONDITION && !"0x01048601".equals(deviceViewBean.getModel())) {
                    boolean isPowerOn = true;
                    if ("1".equals(state)) {
                        // Attribute "6" above 100 is divided by ten to one decimal place, so "265"
                        // becomes "26.5" (the decimal mark follows the default locale), while "26"
                        // stays as it is. A null or non-numeric value becomes "0".
                        String powerArgs = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "6");
                        try {
                            if (Integer.parseInt(powerArgs) > 100) {
                                powerArgs = String.format("%.1f", (double) Integer.parseInt(powerArgs) / (double) 10);
                            }
                        } catch (NumberFormatException | NullPointerException e) {
                            powerArgs = "0";
                        }
                        // Attribute "3" selects the mode label. Codes "0" to "6" have fixed
                        // labels, and any other string gets the catch-all label. A null value
                        // would throw NullPointerException from the string switch.
                        String pattern = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "3");
                        String patternText;
                        switch (pattern) {
                            case "0":
                                patternText = "自动";
                                break;
                            case "1":
                                patternText = "制冷";
                                break;
                            case "2":
                                patternText = "除湿";
                                break;
                            case "3":
                                patternText = "送风";
                                break;
                            case "4":
                                patternText = "制热";
                                break;
                            case "5":
                                patternText = "地暖";
                                break;
                            case "6":
                                patternText = "地暖+制热";
                                break;
                            default:
                                patternText = "其他模式";
                                break;
                        }
                        holder.tvAirConState.setText(String.format("%s℃/%s", powerArgs, patternText));
                        // The summary text is set in both modes, but it is visible only outside
                        // edit mode.
                        holder.tvAirConState.setVisibility(DeviceListFragment.isEditMode() ? View.GONE : View.VISIBLE);
                    }
                    if ("0x01048601".equals(deviceViewBean.getModel())) {
                        holder.weight.setVisibility(View.GONE);
                        holder.ivOnOff.setVisibility(View.GONE);
                        holder.ivOn.setVisibility(View.GONE);
                        holder.ivOff.setVisibility(View.GONE);
                    }
                    // For these two models, the switch image comes from the separate argument
                    // string instead of attribute "1". Field 15 of the blank-separated string is
                    // converted from hex to binary, and power is on when the last binary character
                    // is "1". An empty argument string means off.
                    if ("0x010487EA".equals(deviceViewBean.getModel()) || "0x010486EA".equals(deviceViewBean.getModel())) {
                        String airConArgs = MyApplication.getInstance().getAirConditionerArg(deviceViewBean.getEpid());
                        if (!StringUtils.isEmpty(airConArgs)) {
                            String[] split = airConArgs.split(AppConfig.SEPARATOR_BLANK);
                            String s = StringUtils.parseHex2BinaryStr(split[15]);
                            List<String> strings = Arrays.asList(s.split(""));
                            Collections.reverse(strings);
                            isPowerOn = strings.size() > 0 && "1".equals(strings.get(0));
                        } else {
                            isPowerOn = false;
                        }
                        if (isPowerOn) {
                            holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_on);
                        } else {
                            holder.ivOnOff.setImageResource(R.mipmap.ic_btn_new_off);
                        }
                    }
                }
                // Any group flag other than "0" shows the group marker. This branch is the only
                // place the marker becomes visible.
                if (!"0".equals(deviceViewBean.getGroupFlag())) {
                    holder.ivGroupFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.ivGroupFlag.setVisibility(View.GONE);
                }
                holder.ivOnOff.setOnClickListener(onClickListener);
                break;
        }

        // Edit mode shows the delete control and hides the switches, and it restores full opacity
        // even for offline rows. It runs after the etype switch so that it wins over every branch.
        if (DeviceListFragment.isEditMode()) {
            holder.ivDel.setVisibility(View.VISIBLE);
            holder.ivOnOff.setVisibility(View.GONE);
            holder.ivOn.setVisibility(View.GONE);
            holder.ivOff.setVisibility(View.GONE);
            holder.itemView.setAlpha(1f);
        } else {
            holder.ivDel.setVisibility(View.GONE);
        }
        holder.ivDel.setOnClickListener(onClickListener);

        // A row tap reports the device. A long press returns the listener's result, so returning
        // true consumes the event; with no listener the press is not consumed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(finalDeviceViewBean);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    return listener.onItemLongClick(finalDeviceViewBean);
                }
                return false;
            }
        });

        // A winking device flashes its icon. Otherwise any flash still running on this recycled
        // ImageView is cleared.
        if (deviceViewBean.isWink()) {
            startAnimation(deviceViewBean, holder.ivIcon);
        } else
            stopAnimation(holder.ivIcon);
        return holder;
    }

    /**
     * Swaps in an orange icon for the listed models and flashes the icon view. For other models
     * resId stays 0, so the icon set during binding is kept.
     */
    private void startAnimation(DeviceViewBean deviceViewBean, ImageView iv) {
        int resId = 0;
        switch (deviceViewBean.getModel()) {
            case "0x01128611":
            case "0x01128612":
            case "0x01128712":
            case "0x01128713":
                resId = R.mipmap.icon_device_fb10_orange;
                break;
            case "0x01128613":
                resId = R.mipmap.icon_device_fb13_orange;
                break;
            case "0x01128621":
            case "0x01128622":
            case "0x01128623":
                resId = R.mipmap.icon_device_fk06_orange;
                break;
            case "0x01128624":
                resId = R.mipmap.icon_device_fk02_orange;
                break;
            case "0x01128625":
                resId = R.mipmap.icon_device_fk04_orange;
                break;
            case "0x01128631":
            case "0x01128731":
                resId = R.mipmap.icon_device_fb22_orange;
                break;
        }
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.wink_flash);
        animation.setRepeatMode(Animation.RESTART);
        // With RESTART mode and a repeat count of 10, the flash plays 11 times in all before
        // onAnimationEnd fires.
        animation.setRepeatCount(10);
        if (resId != 0) {
            iv.setImageResource(resId);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the flash ends, the wink flag is cleared so later binds do not restart it,
                // and the rows are bound again, so the device's own icon comes back in the row
                // that shows it now.
                deviceViewBean.setWink(false);
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv.startAnimation(animation);
        // This is a fallback that clears the animation after 30 seconds on the same ImageView. By
        // then it may be showing another row, and clearing an animation that has already finished
        // does nothing.
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAnimation(iv);
            }
        }, 30_000);
    }

    private void stopAnimation(ImageView iv) {
        iv.clearAnimation();
    }


    /**
     * Holds the view references for one item_device_list_new row. They are looked up once when the
     * holder is created and reused on every bind.
     */
    class DeviceAdapter extends RecyclerView.ViewHolder {
        TextView tvHeadName, tvName, tvOnline, tvAirConState;
        ImageView ivIcon;
        ImageView ivOnOff, ivOn, ivOff;
        ImageView ivDel;
        View weight;
        ImageView ivGroupFlag;

        public DeviceAdapter(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            tvHeadName = itemView.findViewById(R.id.tv_head_name);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivGroupFlag = itemView.findViewById(R.id.iv_group_flag);
            ivDel = itemView.findViewById(R.id.civ_delete);
            weight = itemView.findViewById(R.id.view_weight1);
            ivOnOff = itemView.findViewById(R.id.iv_btn1);
            ivOn = (ImageView) itemView.findViewById(R.id.iv_btn_onoff_on);
            ivOff = (ImageView) itemView.findViewById(R.id.iv_btn_onoff_off);
            tvOnline = (TextView) itemView.findViewById(R.id.tv_online);
            tvAirConState = (TextView) itemView.findViewById(R.id.tv_air_con_state);
        }

    }

    /**
     * Holds the title view of one item_device_header header.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public HeaderHolder(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            tvTitle = itemView.findViewById(R.id.tv_header);
        }
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for row taps, long presses and taps on the row's controls. The child-click id is
     * the view id of the tapped control.
     */
    public interface OnClickListener {
        void onItemClick(DeviceViewBean deviceViewBean);

        boolean onItemLongClick(DeviceViewBean deviceViewBean);

        void onItemChildClick(DeviceViewBean deviceViewBean, int id);
    }

    /**
     * 拖动过程中
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Drag positions count header rows, so the headers before each position are subtracted to
        // get flat-list indexes. For example, with headers at positions 0 and 4, position 6 maps
        // to index 4.
        try {
            int from = fromPosition;
            // 计算fromPosition前有多少个标题，减去标题占的位置相当于实际在list中的位置
            for (int i = 0; i < fromPosition; i++) {
                // View type -1 is treated as a header row.
                if (getItemViewType(i) == -1) {
                    from--;
                }
            }
            int to = toPosition;
            // 计算toPosition前有多少个标题
            for (int i = 0; i < toPosition; i++) {
                if (getItemViewType(i) == -1) {
                    to--;
                }
            }
            DeviceViewBean fromBean = deviceViewBeanList.get(from);
            DeviceViewBean toBean = deviceViewBeanList.get(to);

            // The flat list and the visible row move only when both devices share a zone, so a
            // drag across a header does not move the row.
            if (fromBean.getZoneId().equals(toBean.getZoneId())) {
                deviceViewBeanList.remove(from);
                deviceViewBeanList.add(to, fromBean);
                notifyItemMoved(fromPosition, toPosition);
            }

            // The zone list from devMap is reordered by epid only when the target is found in it;
            // if fromBean's epid is not found, remove(-1) throws IndexOutOfBoundsException, which
            // the catch below swallows.
            int zoneFromIndex = -1;
            int zoneToIndex = -1;
            // 同步更新区域内的列表
            List<DeviceViewBean> deviceViewBeans = devMap.get(fromBean.getZoneId());
            // The zone list searched is fromBean's own. If toBean is in another zone, zoneToIndex
            // stays -1 and that list is left unchanged.
            for (int i = 0; i < deviceViewBeans.size(); i++) {
                if (deviceViewBeans.get(i).getEpid().equals(fromBean.getEpid())) {
                    zoneFromIndex = i;
                }
                if (deviceViewBeans.get(i).getEpid().equals(toBean.getEpid())) {
                    zoneToIndex = i;
                }
            }
            if (zoneToIndex != -1) {
                deviceViewBeans.remove(zoneFromIndex);
                deviceViewBeans.add(zoneToIndex, fromBean);
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only devices that showDevice accepts and replaces the flat list. devMap, which the
     * rows come from, is rebuilt from it only when getData runs.
     */
    public void setList(List<DeviceViewBean> deviceViewBeanList) {
        List<DeviceViewBean> temp = new ArrayList<>();
        for (int j = 0; j < deviceViewBeanList.size(); j++) {
            DeviceViewBean device = deviceViewBeanList.get(j);
            if (CommonToolUtils.showDevice(context, device.getEpid())) {
                temp.add(device);
            }
        }
        this.deviceViewBeanList = temp;
        notifyDataSetChanged();

    }

    /**
     * Converts a device index counted across all sections into an adapter position by adding one
     * header for each section up to and including the one it falls in. For example, with section
     * sizes 3 and 2, index 4 falls in section 1 and becomes position 4 + 1 + 1 = 6.
     */
    public void notifyItem(int dPos) {
        //1、根据传入的pos计算出它的sectionPos
        getItemPosition(dPos);

        int tmpCount = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            //2、遍历当前的ItemCount，如果position小于当前的ItemCount，意味着该child在当前section中
            tmpCount += getItemCountForSection(i);
            if (dPos < tmpCount) {
                //3、计算出刷新的pos = position + headerView
                int notify = dPos + 1 + i;
                notifyItemChanged(notify);
                getItemPosition(notify);
                break;
            }
        }
        // This also refreshes a range starting sectionCount before dPos, with a length of dPos
        // plus sectionCount. For example, dPos 4 with 2 sections refreshes 6 rows from position 2.
        notifyItemRangeChanged(dPos - getSectionCount(), dPos + getSectionCount());

    }

    /**
     * Refreshes twice: once using the device's index in the flat list, and once using its index
     * inside its zone's list. Both indexes are passed to notifyItem(int), which reads them as
     * counts across all sections.
     */
    public void notifyItem(String epid) {
        int j = 0;
        for (; j < deviceViewBeanList.size(); j++) {
            if (epid.equals(deviceViewBeanList.get(j).getEpid())) {
                notifyItem(j);
                break;
            }
        }

        // The zone comes from IndexUtil's current record, so a device unknown there gets only the
        // first refresh.
        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
        if (deviceViewBean == null) {
            return;
        }
        String zoneId = deviceViewBean.getZoneId();
        List<DeviceViewBean> deviceViewBeanList = devMap.get(zoneId);
        if (deviceViewBeanList == null) {
            return;
        }
        int i = 0;
        for (; i < deviceViewBeanList.size(); i++) {
            if (epid.equals(deviceViewBeanList.get(i).getEpid())) {
                notifyItem(i);
                break;
            }
        }

    }

    /**
     * Regroups the flat list, including any drag reordering, into devMap by zone and returns that
     * same map. Unlike the constructor, this does not filter with showDevice, so devices added
     * through the constructor's list reappear here.
     */
    public Map<String, List<DeviceViewBean>> getData() {
        if (devMap != null) {
            for (int i = 0; i < zoneList.size(); i++) {
                String id = zoneList.get(i);
                List<DeviceViewBean> deviceViewBeans = new ArrayList<>();
                for (int j = 0; j < deviceViewBeanList.size(); j++) {
                    if (id.equals(deviceViewBeanList.get(j).getZoneId())) {
                        deviceViewBeans.add(deviceViewBeanList.get(j));
                    }
                }
                devMap.put(id, deviceViewBeans);
            }
            return devMap;
        } else return new HashMap<>();
    }

}
