/*
 * Binds a sectioned RecyclerView list of zone headers and device rows, where headers show the zone
 * name and rows show a device's name, online state, icon, toggle button and extra status. That
 * status is read from the MyApplication singleton each time a row is bound, so a refresh means
 * re-binding: notifyItem finds one row by epid through epidList, and notifyAllWithInterval redraws
 * everything, throttled through a main-thread Handler. onItemMove reorders device rows within one
 * zone and keeps the data and epidList in the same order. Whether rows show delete icons or
 * controls depends on DeviceListFragment's static edit-mode flag, read on every bind.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.OnItemMoveListener;
import com.smarthome.aoogee.app.ui.biz.others.Etype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DeviceListStickyAreaAdapter extends BaseSectionQuickAdapter<MySection, BaseViewHolder> implements OnItemMoveListener {

    /**
     * Time of the last refresh that notifyAllWithInterval let through. It starts at 0, so the
     * first call always refreshes at once.
     */
    long currentTimeMillis;
    /**
     * Bound to the main looper, so held refreshes run on the UI thread, where notifyDataSetChanged
     * must be called.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks can cancel the refresh still waiting. As a
     * method reference to the no-argument overload, it re-enters with the 200 ms default whatever
     * interval queued it.
     */
    private final Runnable mHeldRefresh = this::notifyAllWithInterval;
    /**
     * Parallel to the adapter data: one entry per section, "0" for a header and the device epid
     * for a row, so that an index here equals an adapter position. It is filled only by the
     * Context constructor and is reordered along with the data when onItemMove moves a row.
     */
    List<String> epidList = new ArrayList<>();

    /**
     * Neither assigns context nor fills epidList. With this constructor, onItemMove skips the epid
     * reorder and notifyItem has no positions to look up.
     */
    public DeviceListStickyAreaAdapter(int sectionHeadResId, int layoutResId, List<MySection> data) {
        super(sectionHeadResId, layoutResId, data);

        // Registers layoutResId as the layout for non-header rows.
        setNormalLayout(layoutResId);
        addChildClickViewIds();

    }

    public DeviceListStickyAreaAdapter(Context context, int sectionHeadResId, int layoutResId, List<MySection> data) {
        super(sectionHeadResId, layoutResId, data);
        this.context = context;
        setNormalLayout(layoutResId);
        addChildClickViewIds();

        // Casts every non-header section's object to DeviceViewBean, so data holding any other row
        // type fails here with a ClassCastException.
        for(MySection section : data){
            if(section.isHeader()){
                epidList.add("0");
            } else {
                DeviceViewBean object = (DeviceViewBean) section.getObject();
                epidList.add(object.getEpid());
            }
        }
    }

    /**
     * Views listed here report taps through the library's child-click callbacks, and
     * view_grid_content also reports long presses. The listeners themselves are set by the
     * adapter's owner.
     */
    private void addChildClickViewIds() {
        addChildClickViewIds(R.id.ib_btn1, R.id.iv_btn_onoff_on, R.id.iv_btn_onoff_off, R.id.civ_delete, R.id.view_grid_content);
        addChildLongClickViewIds(R.id.view_grid_content);

    }

    Context context;

    /**
     * Casts the header object to ZoneBean and puts its name in tv_header. Device rows are drawn by
     * convert.
     */
    @Override
    protected void convertHeader(BaseViewHolder helper, MySection item) {
        if(item.isHeader()) {
            helper.setText(R.id.tv_header, ((ZoneBean)item.getObject()).getName());
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, MySection item) {
        // Header items are skipped here, because their text is set in convertHeader.
        if(!item.isHeader()) {
            DeviceViewBean object = (DeviceViewBean) item.getObject();
            String name = object.getName();
            helper.setGone(R.id.tv_head_name, true);
            // The etype text is read as hexadecimal, so "17" becomes 23 and "20" becomes 32 for
            // the switch below. Text that is not hex throws NumberFormatException, which is not
            // caught here.
            int etype = Integer.parseInt(object.getEtype(),16);//十六进制转10进制
            // ctype, unlike etype, is parsed as decimal.
            int ctype = Integer.parseInt(object.getCtype());
            String onLineStatus = MyApplication.getInstance().getCurrentDeviceOnlineOffline(object.getEpid());
            if ("1".equals(onLineStatus)) {//离线
                if ("0x01128613".equals(object.getModel()) || "0x01108604".equals(object.getModel()) || "0x01108605".equals(object.getModel()) ||
                        "0x01108606".equals(object.getModel()) || "0x01108607".equals(object.getModel()) || "0x010A8601".equals(object.getModel()) ||
                        "0x01148601".equals(object.getModel())) {//这些型号离线时显示为休眠
                    helper.setText(R.id.tv_name, name + " (休眠)");
                }else{
                    helper.setText(R.id.tv_name, name + " (离线)");
                }
                // Offline rows are dimmed to half opacity, and the else branch restores full
                // opacity. Holders are recycled, so a row that comes back online would otherwise
                // stay dimmed.
                helper.itemView.setAlpha(0.5f);
            } else {
                helper.setText(R.id.tv_name, name);
                helper.itemView.setAlpha(1f);
            }
            // Every optional control is hidden first, because a recycled holder may still show the
            // controls of the device it bound before. The switch below then shows only what this
            // device type needs.
            helper.setGone(R.id.view_weight1, true);
            helper.setGone(R.id.iv_btn1, true);
            helper.setGone(R.id.ib_btn1, true);
            helper.setGone(R.id.iv_btn_onoff_on, true);
            helper.setGone(R.id.iv_btn_onoff_off, true);
            helper.setGone(R.id.iv_group_flag, true);
            helper.setGone(R.id.tv_air_con_state, true);
            // The first matching branch picks the icon: lights, then the one remote-control model,
            // then curtains except one model, then the fk20 model, and otherwise an asset image
            // looked up by etype and model.
            if (etype == Etype.LIGHT) {
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getDoIconBeanByDev(object).getImgPath());
            } else if ("0x010A8601".equals(object.getModel())) {//遥控器
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getRemoteControllerIconBeanByDev(object).getImgPath());
            } else if (etype == Etype.CURTAIN&&!"0x01038601".equals(object.getModel())) {//窗帘
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getCurtainIconBeanByDev(object).getImgPath());
            } else if("0x01128620".equals(object.getModel())) {//fk20
                String doIconVal = CommonToolUtils.getDoIconVal(object);
                int srcId;
                // With no stored icon value, the fk20 row falls back to the fixed fk22 panel icon.
                if(!StringUtils.isEmpty(doIconVal)){
                    srcId = CommonToolUtils.getFk20IconBeanByVal(doIconVal).getImgPath();
                } else {
                    srcId = R.mipmap.icon_panel_fk22;
                }
                helper.setImageResource(R.id.iv_icon, srcId);
            } else {
                GlideUtil.loadImageFromAssert(context, CommonToolUtils.getIconByEtypeModelWhite(object.getEtype(), object.getModel()), helper.getView(R.id.iv_icon));
            }

            switch (etype) {
                case 0://未初始化
                    break;
                case 1://智能面板
                case 2://智能单路控制
                case 3://智能双路控制
                case 4://智能三路控制
                case 5://智能四路控制
                case 23://窗帘
                case 32://卷帘
                    helper.setVisible(R.id.view_weight1, true);
                    helper.setVisible(R.id.ib_btn1, true);
                    // Only a channel "1" state of exactly "1" counts as on. Null, empty or any
                    // other value is shown as off. setVal writes that result onto the bean itself,
                    // so the data list holds what the row shows.
                    String curL1DevOnOffState = MyApplication.getInstance().getCurrentDeviceState(object.getEpid(), "1");
                    if (StringUtils.isEmpty(curL1DevOnOffState) || !"1".equals(curL1DevOnOffState)) {//未知状态或关
                        object.setVal("0");
                        helper.getView(R.id.ib_btn1).setSelected(false);
                    } else {//1：开 0::关
                        object.setVal("1");
                        helper.getView(R.id.ib_btn1).setSelected(true);
                    }
                    // For a curtain with groupFlag "0", the toggle follows a position value
                    // instead of channel 1. That is state key "4" for ctype 23 and key "2" for
                    // ctype 3. Any other ctype keeps the channel-1 result from above.
                    if (etype == Etype.CURTAIN) {
                        if ("0".equals(object.getGroupFlag())) {
                            if (23 == ctype) {
                                String val = MyApplication.getInstance().getCurrentDeviceState(object.getEpid(), "4");
                                if (StringUtils.isEmpty(val)) {
                                    helper.getView(R.id.ib_btn1).setSelected(false);
                                    object.setVal("0");
                                } else {
                                    // A position of 10 or more counts as open: "35" selects the
                                    // button and "5" clears it. A non-numeric value throws
                                    // NumberFormatException, which is not caught.
                                    int pos = Integer.parseInt(val);
                                    if (pos >= 10) {
                                        helper.getView(R.id.ib_btn1).setSelected(true);
                                        object.setVal("1");
                                    } else {
                                        helper.getView(R.id.ib_btn1).setSelected(false);
                                        object.setVal("0");
                                    }
                                }
                            } else if (3 == ctype) {
                                String val = MyApplication.getInstance().getCurrentDeviceState(object.getEpid(), "2");
                                if (StringUtils.isEmpty(val)) {
                                    helper.getView(R.id.ib_btn1).setSelected(false);
                                    object.setVal("0");
                                } else {
                                    int pos = Integer.parseInt(val);
                                    if (pos >= 10) {
                                        helper.getView(R.id.ib_btn1).setSelected(true);
                                        object.setVal("1");
                                    } else {
                                        helper.getView(R.id.ib_btn1).setSelected(false);
                                        object.setVal("0");
                                    }
                                }
                            }
                        } else {
                            String curL1DevOnOffState2 = MyApplication.getInstance().getCurrentDeviceState(object.getEpid(), "1");
                            // The rule for grouped curtains is looser than the one above. Anything
                            // but null, empty or "0" counts as on, so a state of "2" is on here
                            // but off at the first check.
                            if (StringUtils.isEmpty(curL1DevOnOffState2) || "0".equals(curL1DevOnOffState2)) {//表示未知状态
                                object.setVal("0");
                                helper.getView(R.id.ib_btn1).setSelected(false);
                            } else {//1：开 0::关
                                object.setVal("1");
                                helper.getView(R.id.ib_btn1).setSelected(true);
                            }
                        }
                    }
                    // ctype 7 hides the toggle. The else branch shows it again for every other
                    // ctype in this case group.
                    if (7 == ctype) {//小夜灯
                        helper.setGone(R.id.view_weight1, true);
                        helper.setGone(R.id.ib_btn1, true);
                    } else {
                        helper.setVisible(R.id.view_weight1, true);
                        helper.setVisible(R.id.ib_btn1, true);
                    }
                    // This block runs only when etype is one of this case's values and also equals
                    // Etype.AIR_CONDITION, and the model is not the one excluded here.
                    if (etype == Etype.AIR_CONDITION&&!"0x01048601".equals(object.getModel())) {
                        if ("1".equals(curL1DevOnOffState)) {//开
                            String airTemp = MyApplication.getInstance().getCurrentDeviceState(object.getEpid(), "6");
                            try {
                                // A reading above 100 is taken as tenths of a degree, so "265"
                                // shows as 26.5. "24" stays as it is, and a null or non-numeric
                                // reading shows as "0".
                                if (Integer.parseInt(airTemp) > 25 * 4) {
                                    double airTem = Integer.parseInt(airTemp) / 10d;
                                    airTemp = String.format("%.1f", airTem);
                                }
                            } catch (NumberFormatException | NullPointerException e) {
                                airTemp = "0";
                            }

                            String airMode = MyApplication.getInstance().getCurrentDeviceState(object.getEpid(), "3");//工作模式为
                            String workMode;
                            //                 (工作模式:0 自动   1 制冷, 2 除湿,  3 送风    4 制热    5 地暖    6 地暖+制热 )
                            switch (airMode) {
                                case "0":
                                    workMode = "自动";
                                    break;
                                case "1":
                                    workMode = "制冷";
                                    break;
                                case "2":
                                    workMode = "除湿";
                                    break;
                                case "3":
                                    workMode = "送风";
                                    break;
                                case "4":
                                    workMode = "制热";
                                    break;
                                case "5":
                                    workMode = "地暖";
                                    break;
                                case "6":
                                    workMode = "地暖+制热";
                                    break;
                                default:
                                    workMode = "其他模式";
                                    break;
                            }
                            helper.setText(R.id.tv_air_con_state, String.format("%s℃/%s", airTemp, workMode));
                            helper.setVisible(R.id.tv_air_con_state, true);
                        }
                        if("0x01048601".equals(object.getModel())){
                            helper.setGone(R.id.view_weight1, true);
                            helper.setGone(R.id.ib_btn1, true);
                            helper.setGone(R.id.iv_btn_onoff_on, true);
                            helper.setGone(R.id.iv_btn_onoff_off, true);
                        }
                        // For these two models, the toggle shows the fourth-channel light taken
                        // from the air conditioner argument string. The string is split on the
                        // blank separator and needs at least 16 fields. Field 15 is turned into a
                        // binary string and reversed, so element 0 is that string's last
                        // character, the lowest bit. The light is on when that bit is "1".
                        if("0x010487EA".equals(object.getModel()) || "0x010486EA".equals(object.getModel())){//特殊的4路设备，控制第四路
                            String airConditionerArg = MyApplication.getInstance().getAirConditionerArg(object.getEpid());
                            boolean lightCh4IsOn = false;
                            if (!StringUtils.isEmpty(airConditionerArg)) {
                                String[] args = airConditionerArg.split(AppConfig.SEPARATOR_BLANK);
                                String binaryStr = StringUtils.parseHex2BinaryStr(args[15]);
                                List<String> binaryList = Arrays.asList(binaryStr.split(""));
                                Collections.reverse(binaryList);
                                if(binaryList.size()>0) {
                                    lightCh4IsOn = "1".equals(binaryList.get(0));
                                }
                            }
                            helper.getView(R.id.ib_btn1).setSelected(lightCh4IsOn);
                        }
                    }
                    // A groupFlag other than "0", including null, shows the group marker on the
                    // row.
                    if (!"0".equals(object.getGroupFlag())) {
                        helper.setVisible(R.id.iv_group_flag, true);
                    } else {
                        helper.setGone(R.id.iv_group_flag, true);
                    }
                    break;
                case 6://双键智能配电盘（支持回路测功，漏电流测试，漏电设备定位）

                    break;
                case 7://计量插座
                case 8://计量插座16A

                    break;
                case 9://智能语音面板

                    break;
                case 10://三相智能电表
                case 11://单相计量智能电表
                    break;
                case 12://单相载波智能电表
                    helper.setGone(R.id.view_weight1, true);
                    helper.setGone(R.id.ib_btn1, true);

                    helper.setGone(R.id.iv_btn_onoff_on, true);
                    helper.setGone(R.id.iv_btn_onoff_off, true);
                    break;
                case 13://三相载波智能电表
                    break;

                case 14://插座
                    // Replaces the icon chosen above with one from deviceIconMap_white. The key is
                    // the raw hex etype text, an underscore, and the decimal ctype, not the parsed
                    // etype.
                    GlideUtil.loadImageFromAssert(context, CommonToolUtils.deviceIconMap_white.get(object.getEtype() + AppConfig.SEPARATOR_UNDERLINE + ctype), helper.getView(R.id.iv_icon));
                    break;
                case 15://插座五孔16A
                    break;
                case 16://插座五孔10A
                    helper.setGone(R.id.view_weight1, true);
                    helper.setGone(R.id.ib_btn1, true);

                    helper.setGone(R.id.iv_btn_onoff_on, true);
                    helper.setGone(R.id.iv_btn_onoff_off, true);
                    break;
                case 17://插座五孔10A带指示灯
                    break;
                case 18://自带面板插座五孔16A
                    helper.setGone(R.id.view_weight1, true);
                    helper.setGone(R.id.ib_btn1, true);

                    helper.setGone(R.id.iv_btn_onoff_on, true);
                    helper.setGone(R.id.iv_btn_onoff_off, true);
                    break;
                case 19://自带面板插座五孔10A
                case 20://自带面板插座五孔10A带指示灯
                    break;

                case 21://开关电机(窗帘，卷帘)(过渡设备）
                    break;
                case 22://风扇

                    break;
                case 24://紧急按钮

                    break;
                case 25://位置开关

                    break;
                case 26://位置开关
                case 27://接触开关
                case 28://接触开关-开
                case 29://接触开关-关
                case 30://PM2.5
                case 31://温湿度传感器

                    break;
                case 33://雾化器pdu
                    break;

                case 34://地暖模块

                    break;

                case 38://开关执行器(过度设备))
                    break;

                case 253:
                    helper.setGone(R.id.view_weight1, true);
                    helper.setGone(R.id.ib_btn1, true);

                    helper.setGone(R.id.iv_btn_onoff_on, true);
                    helper.setGone(R.id.iv_btn_onoff_off, true);
                    break;
                default:

                    break;
            }

            // Edit mode runs after the switch, so it overrides the switch. It shows the delete
            // icon, hides all toggle controls, and resets opacity to full even for offline rows.
            if (DeviceListFragment.isEditMode()) {
                helper.setVisible(R.id.civ_delete, true);

                helper.setGone(R.id.ib_btn1, true);
                helper.setGone(R.id.iv_btn_onoff_on, true);
                helper.setGone(R.id.iv_btn_onoff_off, true);
                helper.itemView.setAlpha(1f);
            } else {
                helper.setGone(R.id.civ_delete, true);
            }
        }
    }

    /**
     * Asks BusinessHandle, bound to this adapter's context, for the current status of the given
     * epid.
     */
    private void sendMqttSearchDevStatusMsg(String epid){
        BusinessHandle.getInstance(context).getDevStatusMsg(epid);
    }

    /**
     * The position is the first index of epid in epidList. It matches an adapter position only
     * while epidList stays parallel to the data, as the Context constructor and onItemMove keep
     * it.
     */
    public void notifyItem(String epid) {
        int position = epidList.indexOf(epid);
        notifyItemChanged(position);
    }

    /**
     * Uses the default 200 ms throttle window. mHeldRefresh also calls this overload.
     */
    public void notifyAllWithInterval() {
        notifyAllWithInterval(200);
    }

    public void notifyAllWithInterval(int interval) {
        // Throttle: calls made within interval milliseconds of the last accepted refresh are
        // held back, and the last of them refreshes once the interval has passed. With the
        // default 200, a call at 150 ms after the last refresh draws 200 ms later and one at
        // 210 ms refreshes at once.
        if(System.currentTimeMillis()-currentTimeMillis<interval) {
            // Cancelling before reposting keeps at most one held refresh in the queue. A burst of
            // calls therefore collapses into one redraw, timed from the last call in the burst.
            mHandler.removeCallbacks(mHeldRefresh);
            mHandler.postDelayed(mHeldRefresh, interval);
            return;
        }
        // The timestamp moves only when a refresh actually happens, so held calls do not push the
        // window forward.
        currentTimeMillis = System.currentTimeMillis();
        notifyDataSetChanged();

        // The second logged number is the time spent in notifyDataSetChanged, because
        // currentTimeMillis was stored just before it.
        Log.i("sectionAdapter", "_______refresh________: "+currentTimeMillis + "; "+(System.currentTimeMillis()-currentTimeMillis));
    }

    /**
     * Called during a drag. It moves a row only when neither end is a header and both devices
     * share a zoneId, so rows never cross into another zone.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        try {
            MySection fromItem = getItem(fromPosition);
            MySection toItem = getItem(toPosition);
            if (fromItem.isHeader() || toItem.isHeader()) {
                return;
            }
            DeviceViewBean fromObject = (DeviceViewBean) fromItem.getObject();
            DeviceViewBean toObject = (DeviceViewBean) toItem.getObject();
            if (fromObject.getZoneId().equals(toObject.getZoneId())) {
                // A remove followed by an add at toPosition moves one item. For example, moving 2
                // to 5 takes the item out of 2, shifts items 3 to 5 up by one, and inserts the
                // item at 5. epidList gets the same remove and insert so that indices stay
                // aligned.
                getData().remove(fromPosition);
                getData().add(toPosition, fromItem);
                // epidList is empty when the three-argument constructor was used, and reordering
                // an empty list would throw.
                if (!epidList.isEmpty()) {
                    epidList.add(toPosition, epidList.remove(fromPosition));
                }
                // notifyItemMoved animates only the move, and no rows are re-bound.
                notifyItemMoved(fromPosition, toPosition);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }
}
