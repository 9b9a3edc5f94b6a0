/*
 * Binds the shortcut cards of a multi-type list, picking one layout per view type and filling it
 * from the live device state that MyApplication keeps per epid and key. For each item, convert
 * looks up the device by epid. If one is found, it sets the name and the power icon from state key
 * "1", then calls a per-type helper that paints that type's controls from further keys. If none is
 * found, the item is treated as a light group: a nested three-column grid of
 * ShortcutDeviceLightsAdapter is built. Taps in that grid either toggle a light through
 * BusinessHandle or pass the device to the LightListener held here.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ShortcutMultiBean;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

/**
 * Each item's view type picks the layout registered for it in the constructor, and the same value
 * drives the dispatch in convert.
 */
public class ShortcutDeviceAdapter extends BaseMultiItemQuickAdapter<ShortcutMultiBean, BaseViewHolder> {
    //播放器
    public static final int VIEW_TYPE_PLAYER = 1;
    //投影机
    public static final int VIEW_TYPE_PROJECTOR = 2;
    //功放
    public static final int VIEW_TYPE_AMPLIFIER = 3;
    //音乐
    public static final int VIEW_TYPE_MUSIC = 4;
    //灯光
    public static final int VIEW_TYPE_LIGHTS = 5;
    //窗帘
    public static final int VIEW_TYPE_CURTAIN = 6;
    //空调
    public static final int VIEW_TYPE_AIR_CONDITIONER = 7;

    /**
     * Registers the seven layouts against their view-type constants, so each type constant needs a
     * matching layout entry here.
     */
    public ShortcutDeviceAdapter(List<ShortcutMultiBean> data) {
        super(data);
        addItemType(VIEW_TYPE_PLAYER,R.layout.item_shortcut_device_player);
        addItemType(VIEW_TYPE_PROJECTOR,R.layout.item_shortcut_device_projector);
        addItemType(VIEW_TYPE_AMPLIFIER,R.layout.item_shortcut_device_amplifier);
        addItemType(VIEW_TYPE_MUSIC,R.layout.item_shortcut_device_music);
        addItemType(VIEW_TYPE_LIGHTS,R.layout.item_shortcut_device_lights);
        addItemType(VIEW_TYPE_CURTAIN,R.layout.item_shortcut_device_curtain);
        addItemType(VIEW_TYPE_AIR_CONDITIONER,R.layout.item_shortcut_device_airconditioner);
    }

    /**
     * Runs each time a row is bound or rebound, so every view a helper changes must be set again
     * on each call, because the holder may have shown another item before.
     */
    @Override
    protected void convert(BaseViewHolder holder, ShortcutMultiBean item) {
        //先获取对应设备 更改ui
        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(item.getEpid());

        // A null device means no device has this epid, and the item is then drawn as a light group
        // from its epid list.
        if (null != deviceViewBean) {
            //有视图的设备情景
            holder.setText(R.id.tv_name, deviceViewBean.getName());
            // These are reset to visible first because the curtain and air-conditioner helpers and
            // the default branch hide them on holders that may be reused.
            holder.setVisible(R.id.iv_power, true);
            holder.setVisible(R.id.iv_menu, true);

            String switchKey = "1"; //开关键值

            //设备状态读取显示
            String switchState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), switchKey);
            // Only the exact value "1" counts as on; any other value, including null, shows the
            // off icon.
            if ("1".equals(switchState)) {
                //开关是开
                holder.setImageResource(R.id.iv_power,R.mipmap.ic_btn_new_on);
            } else {
                //开关是关的
                holder.setImageResource(R.id.iv_power,R.mipmap.ic_btn_new_off);
            }

            // Lights keep only the name and power icon set above; every other known type adds its
            // own controls.
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_PLAYER:
                    shortcutPlayer(holder,deviceViewBean);
                    break;
                case VIEW_TYPE_PROJECTOR:
                    shortcutProjector(holder,deviceViewBean);
                    break;
                case VIEW_TYPE_AMPLIFIER:
                    shortcutAmplifier(holder,deviceViewBean);
                    break;
                case VIEW_TYPE_MUSIC:
                    shortcutMusic(holder,deviceViewBean);
                    break;
                case VIEW_TYPE_LIGHTS:
                    //不管
                    break;
                case VIEW_TYPE_CURTAIN:
                    shortcutCurtain(holder,deviceViewBean);
                    break;
                case VIEW_TYPE_AIR_CONDITIONER:
                    shortcutAirConditioner(holder,deviceViewBean);
                    break;
                // A view type outside the seven constants gets a generic icon and hides both
                // buttons.
                default:
                    //TODO:这里逻辑待完善
                    holder.setImageResource(R.id.iv_icon,R.mipmap.icon_fiiree);
                    holder.setGone(R.id.iv_power,true);
                    holder.setGone(R.id.iv_menu,true);
                    break;
            }
        }else{
            //没有视图的设备情景 是灯光列表
            if (item.getEpidList().size()>0) {
                // Only a non-empty list builds the nested grid; an empty list leaves the row as
                // the holder last drew it.
                shortcutLights(holder,item);
            }
        }
    }

    /**
     * Player rows add only the volume row on top of the shared icon and buttons.
     */
    private void shortcutPlayer(BaseViewHolder holder, DeviceViewBean deviceViewBean) {
        holder.setImageResource(R.id.iv_icon,R.mipmap.icon_shortcut_device_player);
        holder.setVisible(R.id.iv_power, true);
        holder.setVisible(R.id.iv_menu, true);

        //音量加减
        holder.setVisible(R.id.ll_player_volume, true);
    }

    /**
     * Lights exactly one signal-source button in orange and one of 2D/3D, reading keys "9" and
     * "18"; unknown values leave them all grey.
     */
    private void shortcutProjector(BaseViewHolder holder, DeviceViewBean deviceViewBean) {
        holder.setImageResource(R.id.iv_icon,R.mipmap.icon_shortcut_device_projector);
        holder.setVisible(R.id.iv_power, true);
        holder.setVisible(R.id.iv_menu, true);

        //信号源切换
        String signalKey = "9";
        // Key "9" holds the source: "4" lights HDMI1, "5" lights HDMI2, "11" lights VGA1.
        String signalValue = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), signalKey);

        switch (signalValue) {
            case "4":
                holder.setBackgroundResource(R.id.tv_projector_hdmi1,R.drawable.round_corner_solid_orange_5radius);
                holder.setBackgroundResource(R.id.tv_projector_hdmi2,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_projector_vga1,R.drawable.round_corner_solid_gray_37);
                break;
            case "5":
                holder.setBackgroundResource(R.id.tv_projector_hdmi1,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_projector_hdmi2,R.drawable.round_corner_solid_orange_5radius);
                holder.setBackgroundResource(R.id.tv_projector_vga1,R.drawable.round_corner_solid_gray_37);
                break;
            case "11":
                holder.setBackgroundResource(R.id.tv_projector_hdmi1,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_projector_hdmi2,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_projector_vga1,R.drawable.round_corner_solid_orange_5radius);
                break;
            default:
                holder.setBackgroundResource(R.id.tv_projector_hdmi1,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_projector_hdmi2,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_projector_vga1,R.drawable.round_corner_solid_gray_37);
                break;
        }
        //2D 3D切换
        String d3Key = "18";
        // Key "18" holds the mode: "1" lights 2D and "2" lights 3D.
        String d3Value = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), d3Key);

        switch (d3Value) {
            case "1":
                holder.setBackgroundResource(R.id.tv_projector_2d,R.drawable.round_corner_solid_orange_5radius);
                holder.setBackgroundResource(R.id.tv_projector_3d,R.drawable.round_corner_solid_gray_37);
                break;
            case "2":
                holder.setBackgroundResource(R.id.tv_projector_2d,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_projector_3d,R.drawable.round_corner_solid_orange_5radius);
                break;
            default:
                //默认则3D 2D都不亮
                holder.setBackgroundResource(R.id.tv_projector_2d,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_projector_3d,R.drawable.round_corner_solid_gray_37);
                break;
        }
    }

    /**
     * Amplifier rows show the volume row and light one of two HDMI buttons from the input source
     * under key "36".
     */
    private void shortcutAmplifier(BaseViewHolder holder, DeviceViewBean deviceViewBean) {
        holder.setImageResource(R.id.iv_icon,R.mipmap.icon_shortcut_device_amplifier);
        holder.setVisible(R.id.iv_power, true);
        holder.setVisible(R.id.iv_menu, true);


        //音量加减
        holder.setVisible(R.id.ll_player_volume, true);

        //信号源切换


        //信源读取
        String curInputSource = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "36");


        // "5" lights HDMI1 and "6" lights HDMI2; any other value leaves both grey.
        switch (curInputSource) {
            case "5":
                holder.setBackgroundResource(R.id.tv_amplifier_hdmi1,R.drawable.round_corner_solid_orange_5radius);
                holder.setBackgroundResource(R.id.tv_amplifier_hdmi2,R.drawable.round_corner_solid_gray_37);
                break;
            case "6":
                holder.setBackgroundResource(R.id.tv_amplifier_hdmi1,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_amplifier_hdmi2,R.drawable.round_corner_solid_orange_5radius);
                break;
            default:
                holder.setBackgroundResource(R.id.tv_amplifier_hdmi1,R.drawable.round_corner_solid_gray_37);
                holder.setBackgroundResource(R.id.tv_amplifier_hdmi2,R.drawable.round_corner_solid_gray_37);
                break;

        }

    }

    private void shortcutMusic(BaseViewHolder holder, DeviceViewBean deviceViewBean) {
        holder.setImageResource(R.id.iv_icon,R.mipmap.icon_shortcut_device_music);
        holder.setVisible(R.id.iv_power, true);
        holder.setVisible(R.id.iv_menu, true);
    }

    /**
     * Title and icon are fixed text and art, and both shared buttons are hidden, because a group
     * has no single device to switch.
     */
    private void shortcutLights(BaseViewHolder holder, ShortcutMultiBean item) {
        holder.setText(R.id.tv_name,"灯光列表");
        holder.setImageResource(R.id.iv_icon,R.mipmap.icon_shortcut_device_light);
        holder.setGone(R.id.iv_power,true);
        holder.setGone(R.id.iv_menu,true);
        //这里拿到的epid 是灯光的
        RecyclerView recyclerView = holder.getView(R.id.recyclerView);
        // A new nested adapter is built on every bind and replaces the one the reused RecyclerView
        // held, so its click wiring below is set again each time.
        ShortcutDeviceLightsAdapter shortcutDeviceLightsAdapter = new ShortcutDeviceLightsAdapter(R.layout.item_shortcut_device_light,item.getEpidList());
        recyclerView.setAdapter(shortcutDeviceLightsAdapter);
        // Three columns: a group of seven lights fills three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));

        //设置子item点击
        shortcutDeviceLightsAdapter.addChildClickViewIds(R.id.tv_name,R.id.parent);
        shortcutDeviceLightsAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Items of the nested adapter are the epid strings themselves.
                String epid = (String) adapter.getItem(position);
                switch (view.getId()){
                    case R.id.tv_name:
                        MyApplication.playBtnBeef();
                        MyApplication.playVibrator();
                        sendControlData(epid);
                        break;
                    case R.id.parent:
                        //跳转灯光列表
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                        if (listener != null) {
                            listener.onLightDetail(deviceViewBean);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Curtains have no power toggle on the card, only the menu button.
     */
    private void shortcutCurtain(BaseViewHolder holder, DeviceViewBean deviceViewBean) {
        holder.setImageResource(R.id.iv_icon,R.mipmap.icon_shortcut_device_curtain);
        holder.setGone(R.id.iv_power, true);
        holder.setVisible(R.id.iv_menu, true);
    }

    /**
     * The air conditioner hides the shared power icon and shows its own iv_air_con_power, which is
     * painted from the same key "1" rule.
     */
    private void shortcutAirConditioner(BaseViewHolder holder, DeviceViewBean deviceViewBean) {
        holder.setImageResource(R.id.iv_icon,R.mipmap.icon_shortcut_device_airconditioner);

        //开关
        holder.setGone(R.id.iv_power, true);
        holder.setVisible(R.id.iv_menu, true);

        //开关状态
        String switchKey = "1"; //开关键值

        //设备状态读取显示
        String switchState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), switchKey);

        if ("1".equals(switchState)) {
            //开关是开
            holder.setImageResource(R.id.iv_air_con_power,R.mipmap.ic_btn_new_on);
        } else {
            //开关是关的
            holder.setImageResource(R.id.iv_air_con_power,R.mipmap.ic_btn_new_off);
        }

        //温度
        String tempKey = "2";
        String tempState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), tempKey);
        // An empty or "0" temperature shows "-"; any other value such as "26" is shown as is.
        if (StringUtils.isEmpty(tempState) || "0".equals(tempState)) {
            //无温度 显示-
            holder.setText(R.id.tv_temp,"-");
        }else{
            holder.setText(R.id.tv_temp,tempState);
        }

        //模式
        String modeKey = "3";
        String modeState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), modeKey);
        // The cold icon is the starting value, so a mode outside "1" to "4" still shows cold.
        int modeRes = R.mipmap.icon_air_conditioner_mode_cold;
        switch (modeState) {
            case "1":
                modeRes = R.mipmap.icon_air_conditioner_mode_cold;
                break;
            case "2":
                modeRes = R.mipmap.icon_air_conditioner_mode_dehumidification;
                break;
            case "3":
                modeRes = R.mipmap.icon_air_conditioner_mode_wind;
                break;
            case "4":
                modeRes = R.mipmap.icon_air_conditioner_mode_hot;
                break;
            default:
                break;
        }
        holder.setImageResource(R.id.iv_mode,modeRes);
    }

    /**发送控制指令**/
    private void sendControlData(String epid) {
        // Toggles the light: if key "1" now reads "1" it sends "0", and otherwise, including when
        // there is no state, it sends "1". The command targets key "1", and the displayed state is
        // not changed here.
        String onOff;
        String light_onOff = MyApplication.getInstance().getCurrentDeviceState(epid, "1");
        if ("1".equals(light_onOff)) {
            onOff = "0";
        } else {
            onOff = "1";
        }
        BusinessHandle.getInstance(getContext()).controlDevMsg(epid, "1", onOff);
    }




    /**
     * Returns whatever setListener stored, or null if it was never called.
     */
    public LightListener getListener() {
        return listener;
    }

    /**
     * Needed before detail taps in a light grid can reach anyone; until then they are ignored.
     */
    public void setListener(LightListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the device behind a tapped light row, which may be null.
     */
    public interface LightListener {
        public void onLightDetail(DeviceViewBean bean);
    }

    /**
     * Package-private and null until setListener is called; read only when a light row's parent
     * view is tapped.
     */
    LightListener listener;
}
