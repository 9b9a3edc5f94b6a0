/*
 * Shows devices of one type in sections, one per zone in zoneList, each with a header row and no
 * footer. Incoming beans are filtered by CommonToolUtils.showDevice. loadListWithCache then orders
 * each zone by a saved sort list from IndexUtil and fills two caches: devMap, which maps a zone to
 * its rows, and deviceViewBeanList, a flat copy in the same order as the adapter rows minus
 * headers. Binding re-reads each device from IndexUtil and its live state from MyApplication to
 * pick the name suffix, icon, switch visibility and selection, and routes taps to the registered
 * OnClickListener. Drag moves edit the flat list and the zone list together, and getData regroups
 * the flat list so callers get the dragged order.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListStickyAreaAdapter3 extends SectionedRecyclerViewAdapter<DeviceListStickyAreaAdapter3.HeaderHolder, DeviceListStickyAreaAdapter3.DeviceAdapter, RecyclerView.ViewHolder> implements OnItemMoveListener {

    LayoutInflater mInflater;
    Context context;
    /**
     * Receives row taps, child-view taps and long presses; every callback checks it for null, so
     * events are dropped until setListener is called.
     */
    OnClickListener listener;
    List<String> zoneList;
    /**
     * Flat display order of all rows, rebuilt by loadListWithCache and reordered by onItemMove; an
     * index here equals the adapter position with the header rows before it subtracted.
     */
    List<DeviceViewBean> deviceViewBeanList;
    /**
     * Zone id to that zone's rows in display order; a zone without an entry shows as an empty
     * section.
     */
    Map<String, List<DeviceViewBean>> devMap = new HashMap<>();
    /**
     * Etype value put into the sort query, so each device type keeps its own saved order per zone.
     */
    String deviceType;

    /**
     * Filters into a new list, so the caller's list is neither reordered nor shortened, then
     * builds both caches from it; zoneList and deviceType must already be set because
     * loadListWithCache loops over the zones and uses the type in its query.
     */
    public DeviceListStickyAreaAdapter3(Context context, String deviceType, List<String> zoneList, List<DeviceViewBean> deviceViewBeanList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.zoneList=zoneList;
        this.deviceType=deviceType;
        List<DeviceViewBean> beans = new ArrayList<>();
        for (int i = 0; i < deviceViewBeanList.size(); i++) {
            DeviceViewBean mBean = deviceViewBeanList.get(i);
            if (CommonToolUtils.showDevice(context,mBean.getEpid())){
                beans.add(mBean);
            }
        }
        loadListWithCache(beans);
    }

    @Override
    protected int getSectionCount() {
        return zoneList==null ? 0 : zoneList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Section index maps to zoneList, and the row count is the size of that zone's cached
        // list, or 0 when devMap has no entry for it.
        String zoneId = zoneList.get(section);
        return devMap.get(zoneId) == null?0:devMap.get(zoneId).size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_device_header, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected DeviceAdapter onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_device_list_new2, parent, false);
        return new DeviceAdapter(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        // A zone that IndexUtil can't resolve ends in a NullPointerException that is caught here,
        // and the title is cleared so a recycled header never keeps an earlier zone's name.
        try{
            ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(zoneList.get(section));
            holder.tvTitle.setText(zoneBean.getName());
        }catch (NullPointerException e){
            holder.tvTitle.setText("");
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected DeviceAdapter onBindItemViewHolder(DeviceAdapter holder, int section, int position) {
        // Position is relative to the section, so the bean comes from that zone's list in devMap,
        // not from the flat list.
        String zoneId = zoneList.get(section);
        DeviceViewBean beanA = devMap.get(zoneId).get(position);
        DeviceViewBean beanB = beanA;
        // The fresh copy from IndexUtil is what gets shown and mutated below; if the lookup
        // throws, the cached bean is used instead, but if it returns null the row is left unbound
        // and null is returned.
        try {
            beanB = IndexUtil.getDeviceByEpid(beanA.getEpid());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (beanB == null){
            return null;
        }
        final DeviceViewBean deviceViewBean = beanB;
        String deviceName = deviceViewBean.getName();
        // etype is parsed as hexadecimal and ctype as decimal, matching the Etype constants and
        // the numeric ctype checks below.
        int etype = Integer.parseInt(deviceViewBean.getEtype(),16);
        int ctype = Integer.parseInt(deviceViewBean.getCtype());
        // When the online/offline status is "1", the row drops to half opacity and its name gets a
        // suffix: the listed models get the sleeping suffix (休眠), all others the offline suffix
        // (离线).
        if ("1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid()))) {
            if ("0x01128613".equals(deviceViewBean.getModel())
                    || "0x01108604".equals(deviceViewBean.getModel())
                    || "0x01108605".equals(deviceViewBean.getModel())
                    || "0x01108606".equals(deviceViewBean.getModel())
                    || "0x01108607".equals(deviceViewBean.getModel())){
                holder.tvName.setText(deviceName + " (休眠)");
            }else if ("0x010A8601".equals(deviceViewBean.getModel())){
                holder.tvName.setText(deviceName + " (休眠)");
            }else if ("0x01148601".equals(deviceViewBean.getModel())){
                holder.tvName.setText(deviceName + " (休眠)");
            }else {
                holder.tvName.setText(deviceName + " (离线)");
            }
            holder.itemView.setAlpha(0.5f);
        } else {
            holder.tvName.setText(deviceName);
            holder.itemView.setAlpha(1f);
        }
        //点击监听
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The same listener serves the switch, on, off and delete views, so passing
                    // v.getId() lets the receiver tell which one was tapped.
                    listener.onItemChildClick(deviceViewBean,v.getId());
                }
            }
        };
        // Holders are recycled, so every optional view is hidden first and only the branches below
        // turn back on the ones a row needs.
        holder.tvHeadName.setVisibility(View.GONE);
        holder.weight.setVisibility(View.GONE);
        holder.ivOnOff.setVisibility(View.GONE);
        holder.ibOnOff.setVisibility(View.GONE);
        holder.ivOn.setVisibility(View.GONE);
        holder.ivOff.setVisibility(View.GONE);
        holder.ivGroupFlag.setVisibility(View.GONE);
        holder.tvAirConState.setVisibility(View.GONE);
        //加载图标
        if (etype == Etype.LIGHT){
            // Lights take a drawable chosen from the device state; the next branches cover the
            // remote-controller model, curtains except one model, and the panel model, which falls
            // back to icon_panel_fk22 when it has no icon value; every other device loads a white
            // asset image by etype and model through GlideUtil.
            int resId = CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath();
            holder.ivIcon.setImageResource(resId);
        }else if ("0x010A8601".equals(deviceViewBean.getModel())) {
            int resId = CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath();
            holder.ivIcon.setImageResource(resId);
        }else if (etype == Etype.CURTAIN && !"0x01038601".equals(deviceViewBean.getModel())) {
            int resId = CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath();
            holder.ivIcon.setImageResource(resId);
        }else if ("0x01128620".equals(deviceViewBean.getModel())) {
            String doIconVal = CommonToolUtils.getDoIconVal(deviceViewBean);
            int ivIconRes = R.mipmap.icon_panel_fk22;
            if (!StringUtils.isEmpty(doIconVal)) {
                ivIconRes = CommonToolUtils.getFk20IconBeanByVal(doIconVal).getImgPath();
            }
            holder.ivIcon.setImageResource(ivIconRes);
        }else {
            String iconName = CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel());
            GlideUtil.loadImageFromAssert(context, iconName, holder.ivIcon);
        }
        // Controller, sensor, panel and gateway rows stay without controls, switchable kinds get
        // the on/off button, and media kinds only get listeners on their on and off views.
        switch (etype){
            case Etype.CONTROLLER:
            case Etype.SENSOR:
            case Etype.PANEL:
            case Etype.GATEWAY:
                holder.weight.setVisibility(View.GONE);
                holder.ibOnOff.setVisibility(View.GONE);
                holder.ivOn.setVisibility(View.GONE);
                holder.ivOff.setVisibility(View.GONE);
                break;
            case Etype.SCENE:
            case Etype.LIGHT:
            case Etype.CURTAIN:
            case Etype.AIR_CONDITION:
            case Etype.MUSIC:
            case Etype.AIRSWITCH:
            case Etype.DO:
                holder.weight.setVisibility(View.VISIBLE);
                holder.ibOnOff.setVisibility(View.VISIBLE);
                // Key "1" of the live state gives the default switch state, and it is also written
                // into the bean's val, so the shared bean carries the state the row shows.
                String s_val = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(),"1");
                if (!StringUtils.isEmpty(s_val) && "1".equals(s_val)) {
                    deviceViewBean.setVal("1");
                    holder.ibOnOff.setSelected(true);
                }else{
                    deviceViewBean.setVal("0");
                    holder.ibOnOff.setSelected(false);
                }
                //电机 需要特殊处理
                if (etype == Etype.CURTAIN) {
                    // Curtain group devices count any non-empty value other than "0" as on.
                    // Non-group curtains read key "4" when ctype is 23, or key "2" when ctype is
                    // 3, and count 10 or more as on: "35" selects the button, while "5" or an
                    // empty value clears it. Other ctypes keep the key "1" result.
                    if (!"0".equals(deviceViewBean.getGroupFlag())) {//组设备
                        String s_val1 = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(),"1");
                        if (!StringUtils.isEmpty(s_val1) && !"0".equals(s_val1)) {
                            holder.ibOnOff.setSelected(true);
                            deviceViewBean.setVal("1");
                        }else{
                            holder.ibOnOff.setSelected(false);
                            deviceViewBean.setVal("0");
                        }
                    }else{//非组设备
                        if (ctype == 23) {//风机盒
                            String s_val2 = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(),"4");
                            if (StringUtils.isEmpty(s_val2)) {
                                holder.ibOnOff.setSelected(false);
                                deviceViewBean.setVal("0");
                            }else{
                                if (Integer.parseInt(s_val2) >= 10) {
                                    holder.ibOnOff.setSelected(true);
                                    deviceViewBean.setVal("1");
                                }else{
                                    holder.ibOnOff.setSelected(false);
                                    deviceViewBean.setVal("0");
                                }
                            }
                        }else if ( 3 == ctype) {//单电机
                            String s_val3 = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(),"2");
                            if (StringUtils.isEmpty(s_val3)) {
                                holder.ibOnOff.setSelected(false);
                                deviceViewBean.setVal("0");
                            }else{
                                if (Integer.parseInt(s_val3) >= 10) {
                                    holder.ibOnOff.setSelected(true);
                                    deviceViewBean.setVal("1");
                                }else{
                                    holder.ibOnOff.setSelected(false);
                                    deviceViewBean.setVal("0");
                                }
                            }
                        }
                    }
                }
                // ctype 7 hides the switch for every etype in this group, overriding any
                // visibility set above.
                if (7 == ctype) {
                    holder.weight.setVisibility(View.GONE);
                    holder.ibOnOff.setVisibility(View.GONE);
                } else {
                    holder.weight.setVisibility(View.VISIBLE);
                    holder.ibOnOff.setVisibility(View.VISIBLE);
                }
                //空调 需显示额外信息
                if (etype == Etype.AIR_CONDITION && !"0x01048601".equals(deviceViewBean.getModel())) {
                    // The temperature and mode line is shown only for air conditioners that are on
                    // by key "1", and never for the excluded model.
                    if ("1".equals(s_val)) {
                        // Key "6" holds the temperature. Values over 100 are taken as tenths, so
                        // "265" shows as 26.5 while "26" stays 26; a missing or non-numeric value
                        // shows 0.
                        String s_tmp = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(),"6");
                        try {
                            if (Integer.parseInt(s_tmp) > 100) {
                                s_tmp = String.format("%.1f",Integer.parseInt(s_tmp) / 10.0);
                            }
                        }catch (NumberFormatException | NullPointerException e) {
                            s_tmp = "0";
                        }
                        //模式
                        String s_mode = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(),"3");
                        // Key "3" is the mode code: 0 auto, 1 cooling, 2 dehumidify, 3 fan, 4
                        // heating, 5 floor heating, 6 floor heating plus heating; any other code
                        // gets a generic other-mode label.
                        String word_mode = "其他模式";
                        switch (s_mode){
                            case "0":
                                word_mode = "自动";
                                break;
                            case "1":
                                word_mode = "制冷";
                                break;
                            case "4":
                                word_mode = "制热";
                                break;
                            case "5":
                                word_mode = "地暖";
                                break;
                            case "6":
                                word_mode = "地暖+制热";
                                break;
                            case "2":
                                word_mode = "除湿";
                                break;
                            case "3":
                                word_mode = "送风";
                                break;
                        }
                        holder.tvAirConState.setText(String.format("%s℃/%s",s_tmp,word_mode));
                        // In edit mode the state line stays hidden so it doesn't compete with the
                        // delete control.
                        holder.tvAirConState.setVisibility(DeviceListFragment.isEditMode() ? View.GONE : View.VISIBLE);
                    }
                    //中央空调
                    if ("0x01048601".equals(deviceViewBean.getModel())) {
                        holder.weight.setVisibility(View.GONE);
                        holder.ibOnOff.setVisibility(View.GONE);
                        holder.ivOn.setVisibility(View.GONE);
                        holder.ivOff.setVisibility(View.GONE);
                    }
                    //多联机
                    if ("0x010487EA".equals(deviceViewBean.getModel()) || "0x010486EA".equals(deviceViewBean.getModel())) {
                        // For the two multi-split models, the button follows the lowest bit of the
                        // field at index 15 after splitting the air-conditioner argument on
                        // AppConfig.SEPARATOR_BLANK. The field becomes a binary string, split into
                        // characters and reversed so element 0 is the lowest bit; an empty
                        // argument leaves the button off. Only the button is changed here, not the
                        // bean's val.
                        String status = MyApplication.getInstance().getAirConditionerArg(deviceViewBean.getEpid());
                        boolean b_isOn = false;
                        if (!StringUtils.isEmpty(status)) {
                            String[] split = status.split(AppConfig.SEPARATOR_BLANK);
                            int code = 15;
                            String binarys = StringUtils.parseHex2BinaryStr(split[code]);
                            String[] binaryArray = binarys.split("");
                            List list = Arrays.asList(binaryArray);
                            Collections.reverse(list);
                            if (list != null && list.size() > 0 && "1".equals(list.get(0))) {//最低位为开关状态
                                b_isOn = true;
                            }
                        }
                        holder.ibOnOff.setSelected(b_isOn);
                    }
                }
                // Any group flag other than "0" shows the group badge.
                if (!"0".equals(deviceViewBean.getGroupFlag())) {
                    holder.ivGroupFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.ivGroupFlag.setVisibility(View.GONE);
                }
                holder.ibOnOff.setOnClickListener(clickListener);
                break;
            case Etype.NUANTONG:
                // Heating devices replace the icon chosen above with the white icon mapped to
                // "etype_ctype" in deviceIconMap_white, then fall through to get the on and off
                // listeners.
                String ledIconBeanByVal = CommonToolUtils.deviceIconMap_white.get(
                        deviceViewBean.getEtype() + AppConfig.SEPARATOR_UNDERLINE + ctype);
                GlideUtil.loadImageFromAssert(context,ledIconBeanByVal,holder.ivIcon);
                // fall through
            case Etype.TV:
            case Etype.AMPLIFIER:
            case Etype.PROJECTOR:
            case Etype.PLAYER:
            case Etype.SEQUENCER:
                holder.ivOn.setOnClickListener(clickListener);
                holder.ivOff.setOnClickListener(clickListener);
                break;
        }
        //删除
        if (DeviceListFragment.isEditMode()) {
            // Edit mode shows the delete button, hides the switch, on and off views, and restores
            // full opacity even for offline rows; the delete listener is attached in both modes.
            holder.ivDel.setVisibility(View.VISIBLE);
            holder.ibOnOff.setVisibility(View.GONE);
            holder.ivOn.setVisibility(View.GONE);
            holder.ivOff.setVisibility(View.GONE);
            holder.itemView.setAlpha(1f);
        } else {
            holder.ivDel.setVisibility(View.GONE);
        }
        holder.ivDel.setOnClickListener(clickListener);
        //整体点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(deviceViewBean);
                }
            }
        });
        //长按事件
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // The listener's return value decides whether the long press is consumed; with
                    // no listener it is not.
                    return listener.onItemLongClick(deviceViewBean);
                }
                return false;
            }
        });
        // 开始动画
        if (deviceViewBean.isWink()) {
            // Rows flagged to wink flash their icon; other rows clear any animation left on a
            // recycled ImageView.
            startAnimation(deviceViewBean, holder.ivIcon);
        } else {
            stopAnimation(holder.ivIcon);
        }
        return holder;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adapter positions include header rows, so each position is turned into a flat-list index
        // by subtracting the rows of view type -1 before it: with headers at 0 and 3, position 5
        // becomes 3.
        try {
            //首先把位置转换下，去掉头部占用的位置
            int changeFromPosition=0;
            int changeToPosition=0;
            changeFromPosition=fromPosition;
            for (int i = 0; i < fromPosition; i++) {
                if (getItemViewType(i) == -1) {//每遇到一个头部view，坐标减一
                    changeFromPosition--;
                }
            }
            changeToPosition=toPosition;
            for (int i = 0; i < toPosition; i++) {
                if (getItemViewType(i) == -1) {//每遇到一个头部view，坐标减一
                    changeToPosition--;
                }
            }

            final DeviceViewBean fromBean=deviceViewBeanList.get(changeFromPosition);
            final DeviceViewBean toBean=deviceViewBeanList.get(changeToPosition);
            //移动仅限在同一个房间
            if (!fromBean.getZoneId().equals(toBean.getZoneId())){
                // A move across zones is ignored and nothing is notified, which keeps a drag
                // inside one section.
                return;
            }
            // The flat list is changed first, then the RecyclerView is told using the original
            // adapter positions. After that the zone's list in devMap gets the same move, with
            // both beans found there by epid.
            deviceViewBeanList.remove(changeFromPosition);
            deviceViewBeanList.add(changeToPosition, fromBean);
            //更新adapter前后的位置
            notifyItemMoved(fromPosition, toPosition);
            List<DeviceViewBean> deviceViewBeans = devMap.get(fromBean.getZoneId());
            int befreIndex=-1;
            int indexAfter=-1;
            for (int i = 0; i < deviceViewBeans.size(); i++) {
                if (deviceViewBeans.get(i).getEpid().equals(fromBean.getEpid())){
                    befreIndex=i;
                }
                if (deviceViewBeans.get(i).getEpid().equals(toBean.getEpid())){
                    indexAfter=i;
                }
            }


            deviceViewBeans.remove(befreIndex);
            deviceViewBeans.add(indexAfter, fromBean);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * Filters the same way as the constructor, then rebuilds both caches and redraws every row;
     * zoneList and deviceType stay as given to the constructor.
     */
    public void setList(List<DeviceViewBean> deviceViewBeanList) {
        List<DeviceViewBean> beans = new ArrayList<>();
        for (int i = 0; i < deviceViewBeanList.size(); i++) {
            DeviceViewBean mBean = deviceViewBeanList.get(i);
            if (CommonToolUtils.showDevice(context,mBean.getEpid())){
                beans.add(mBean);
            }
        }
        loadListWithCache(beans);
        notifyDataSetChanged();
    }
    /**
     * For each zone, IndexUtil.getSortMap returns the saved epid order for that zone and
     * deviceType. When the order is non-empty, every bean first gets the list size as its sort id,
     * and this zone's beans named in the order get their index instead; the whole list is then
     * sorted. With 6 beans and order [B, A], B gets 0, A gets 1 and the zone's other beans get 6,
     * so unlisted beans follow listed ones. With no saved order, the input order is kept.
     */
    private void loadListWithCache(List<DeviceViewBean> deviceViewBeanListBefore) {
        List<DeviceViewBean> mList=new ArrayList<>();
        for (int i = 0; i < zoneList.size(); i++) {
            String sql = String.format("mean=sort&etype=%s&areaId=%s&targetType=device",deviceType,zoneList.get(i));
            List<String> epids = IndexUtil.getSortMap(sql);
            List<DeviceViewBean> list = new ArrayList<>();
            String zoneId = zoneList.get(i);
            if (epids.size() > 0) {
                DeviceViewBean deviceViewBean;
                for (int j = 0; j < deviceViewBeanListBefore.size(); j++) {
                    deviceViewBean = deviceViewBeanListBefore.get(j);
                    // The reset on every zone pass matters because the previous pass left ids
                    // meant for another zone; only this zone's beans are taken out after the sort,
                    // so the ids of other zones don't matter here.
                    deviceViewBean.setDeviceSortId(deviceViewBeanListBefore.size());
                    for (int k = 0; k < epids.size(); k++) {
                        if (deviceViewBean.getEpid().equals(epids.get(k)) && deviceViewBean.getZoneId().equals(zoneId)) {
                            deviceViewBean.setDeviceSortId(k);
                        }
                    }
                }
                //排序
                Collections.sort(deviceViewBeanListBefore, new Comparator<DeviceViewBean>() {
                    @Override
                    public int compare(DeviceViewBean o1, DeviceViewBean o2) {
                        String zoneIdA = o1.getZoneId();
                        String zoneIdB = o2.getZoneId();
                        int id1 = o1.getDeviceSortId();
                        int id2 = o2.getDeviceSortId();
                        // Different zones compare by zone id, and inside a zone the lower sort id
                        // comes first; Collections.sort is stable, so equal ids keep their earlier
                        // relative order.
                        if (zoneIdA.equals(zoneIdB)){
                            return id1 - id2;//升序
                        }
                        return zoneIdA.compareTo(zoneIdB);
                    }
                });
                for (int j = 0; j < deviceViewBeanListBefore.size(); j++) {
                    DeviceViewBean mBean = deviceViewBeanListBefore.get(j);
                    if (mBean.getZoneId().equals(zoneId)) {
                        list.add(mBean);
                    }
                }
                devMap.put(zoneId, list);
            }else{
                for (int j = 0; j < deviceViewBeanListBefore.size(); j++) {
                    DeviceViewBean mBean = deviceViewBeanListBefore.get(j);
                    if (mBean.getZoneId().equals(zoneId)) {
                        list.add(mBean);
                    }
                }
                devMap.put(zoneId, list);
            }
            // Zones are appended in zoneList order, so the flat list matches section order, and a
            // bean whose zone is not in zoneList ends up in neither cache.
            mList.addAll(list);
        }
        deviceViewBeanList=mList;
    }

    /**
     * Regroups deviceViewBeanList by zone and replaces each zone's entry in devMap, so the order
     * left by onItemMove is what callers get; the returned map is the adapter's own devMap, not a
     * copy.
     */
    public Map<String, List<DeviceViewBean>> getData() {
        if (devMap != null) {
            for (int i = 0; i < zoneList.size(); i++) {
                String zoneId = zoneList.get(i);
                List<DeviceViewBean> deviceViewBeans = new ArrayList<>();
                for (int j = 0; j < deviceViewBeanList.size(); j++) {
                    if (zoneId.equals(deviceViewBeanList.get(j).getZoneId())) {
                        deviceViewBeans.add(deviceViewBeanList.get(j));
                    }
                }
                devMap.put(zoneId, deviceViewBeans);
            }
            return devMap;
        }
        return new HashMap<>();
    }

    /**
     * Holds the title view of a zone header row.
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

    /**
     * Caches a row's child views once per inflated item_device_list_new2 layout, so binding
     * doesn't look them up again on every scroll.
     */
    class DeviceAdapter extends RecyclerView.ViewHolder {
        TextView tvHeadName, tvAirConState;
        TextView tvName;
        ImageView ivIcon, ivOnOff, ivDel, ivGroupFlag;
        TextView tvOnline;
        View weight;
        ImageButton ibOnOff;
        ImageView ivOn;
        ImageView ivOff;

        public DeviceAdapter(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            tvHeadName = itemView.findViewById(R.id.tv_head_name);
            tvName = itemView.findViewById(R.id.tv_name);
            ivIcon = itemView.findViewById(R.id.iv_icon);

            ivGroupFlag = (ImageView) itemView.findViewById(R.id.iv_group_flag);

            ivDel = (ImageView) itemView.findViewById(R.id.civ_delete);

            weight = itemView.findViewById(R.id.view_weight1);
            ivOnOff = (ImageView) itemView.findViewById(R.id.iv_btn1);
            ibOnOff = itemView.findViewById(R.id.ib_btn1);
            ivOn = itemView.findViewById(R.id.iv_btn_onoff_on);
            ivOff = itemView.findViewById(R.id.iv_btn_onoff_off);
            tvOnline = itemView.findViewById(R.id.tv_online);
            //空调指示信息
            tvAirConState = itemView.findViewById(R.id.tv_air_con_state);
        }
    }

    /**
     * Receives row taps, taps on the switch, on, off or delete view (told apart by view id), and
     * long presses, whose return value decides whether the press is consumed.
     */
    public interface OnClickListener {
        void onItemClick(DeviceViewBean deviceViewBean);

        void onItemChildClick(DeviceViewBean deviceViewBean, int resid);

        boolean onItemLongClick(DeviceViewBean deviceViewBean);
    }

    /**
     * Returns the field itself, so changes made by the caller also change the adapter's flat
     * order.
     */
    public List<DeviceViewBean> getDeviceViewBeanList() {
        return deviceViewBeanList;
    }

    /**
     * Switches the listed models to an orange icon, while other models keep their current one. The
     * icon then flashes with the wink_flash animation, which restarts 10 more times. When the
     * animation ends, the bean's wink flag is cleared so the next bind doesn't restart it, and the
     * white icon is reloaded from assets. A delayed task clears the animation after 30000 ms in
     * any case.
     */
    private void startAnimation(final DeviceViewBean deviceViewBean, final ImageView iv) {
        final int c_imgId;
        String model = deviceViewBean.getModel();
        switch (model) {
            case "0x01128612"://FB10
            case "0x01128712"://FB10
            case "0x01128713":
            case "0x01128611":
                c_imgId = R.mipmap.icon_device_fb10_orange;
                break;
            case "0x01128613"://FB13
                c_imgId = R.mipmap.icon_device_fb13_orange;
                break;
            case "0x01128731"://FB22
            case "0x01128631"://FB22
                c_imgId = R.mipmap.icon_device_fb22_orange;
                break;
            case "0x01128624"://FK02
                c_imgId = R.mipmap.icon_device_fk02_orange;
                break;
            case "0x01128621"://FK06
            case "0x01128622"://FK06
            case "0x01128623"://FK06
                c_imgId = R.mipmap.icon_device_fk06_orange;
                break;
            case "0x01128625"://FK04
                c_imgId = R.mipmap.icon_device_fk04_orange;
                break;
            default:
                c_imgId = 0;
        }
        final Animation c_alpha = AnimationUtils.loadAnimation(context, R.anim.wink_flash);
        c_alpha.setRepeatMode(Animation.RESTART);
        c_alpha.setRepeatCount(10);
        if (c_imgId != 0) {
            iv.setImageResource(c_imgId);
        }
        c_alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                deviceViewBean.setWink(false);
                GlideUtil.loadImageFromAssert(context, CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(),deviceViewBean.getModel()), iv);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        iv.startAnimation(c_alpha);
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAnimation(iv);
            }
        }, 30000);
    }

    private void stopAnimation(ImageView iv) {
        iv.clearAnimation();
    }
    /**
     * 指定条目数据刷新
     */
    public void notifyItem(int pos) {
        // Turns a flat index into an adapter position by adding one header for each section up to
        // and including the one holding it, as getPositionIncludeSection does, and refreshes that
        // row. It then also requests a range change starting section-count rows before pos.
        int realPos = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            realPos += getItemCountForSection(i);
            if (pos < realPos) {
                notifyItemChanged(pos + i + 1);
                break;
            }
        }
        notifyItemRangeChanged(pos - getSectionCount(), pos + getSectionCount());
    }
    /**
     * 将数据位置转换为包含分区头部的列表位置
     */
    public int getPositionIncludeSection(int pos) {
        // Example: with sections of 2 and 3 rows, pos 3 passes section 0 (running total 2) and
        // falls in section 1 (total 5), giving 3 + 1 + 1 = 5, the second row after the second
        // header. A pos past the last row is returned unchanged.
        int realPos = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            realPos += getItemCountForSection(i);
            if (pos < realPos) {
                return pos+i+1;
            }
        }
        return pos;
    }
    /**
     * 指定条目数据刷新
     */
    public void notifyItem(String epid) {
        // Refreshes the row whose epid matches in the flat list. It then looks the device up in
        // IndexUtil and, if its zone has a list in devMap, also calls notifyItem(int) with the
        // device's index inside that zone list.
        for (int i=0;i<deviceViewBeanList.size();i++){
            DeviceViewBean deviceViewBean = deviceViewBeanList.get(i);
            if (epid.equals(deviceViewBean.getEpid())){
                notifyItem(i);
                break;
            }
        }
        DeviceViewBean deviceViewBean;
        deviceViewBean = IndexUtil.getDeviceByEpid(epid);
        if (deviceViewBean==null){
            return;
        }
        List<DeviceViewBean> deviceViewBeans = devMap.get(deviceViewBean.getZoneId());
        if (deviceViewBeans == null){
            return;
        }
        for (int i=0;i<deviceViewBeans.size();i++){
            DeviceViewBean mBean = deviceViewBeans.get(i);
            if (epid.equals(mBean.getEpid())){
                notifyItem(i);
                break;
            }
        }
    }
}
