/*
 * Builds one card per scene device entry and wires its controls to a callback. The card's
 * sub-layout and buttons are chosen from the entry's etype, read as hex, and for heating and
 * lights also from its ctype. Buttons are preselected either from the entry's own item list or
 * from the app-wide current-device-state store in MyApplication. Each control click plays the
 * button sound, writes the chosen oid and value into that store, and forwards them to the
 * registered SceneListener. The power switch forwards its checked state through onSwitch instead.
 * Every click handler reads the adapter's listener field at click time, so setListener can be
 * called before or after the cards are built.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.widget.CheckTextButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List adapter over a list of DeviceCmdBean, one card per entry. getView looks its views up
 * directly in the convertView it is given, so it relies on that view already holding the base card
 * layout returned by itemLayoutRes.
 */
public class SceneDetailAdapter extends ABaseAdapter {

    private static final String TAG = "SceneDetailAdapter";
    /**
     * Kept as the reference passed in, not copied. getCount and getItem read it directly and cope
     * with null, but getView expects an entry at each position it is asked for.
     */
    private final List<DeviceCmdBean> mList;
    /**
     * Null until setListener is called. Every click handler checks it for null at click time and
     * then forwards nothing, so clicks before registration still update the state store but reach
     * no callback.
     */
    private SceneListener listener;

    /**
     * Takes the context used for inflating sub-layouts (mContext) and the entries to show; nothing
     * is built until getView runs.
     */
    public SceneDetailAdapter(Context context, List<DeviceCmdBean> list) {
        super(context);
        this.mList = list;
    }

    /**
     * Fills one card by a fixed sequence. It looks up the shared views and clears the content
     * area, then sets the power switch from the item list and hides it for curtains. Next it
     * inflates and wires the type-specific sub-layout, and finally sets the zone name and the
     * title from getTitle. The returned view is the same convertView that was passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {

        // Looked up by position, so the position must be inside mList; every listener built below
        // captures this bean, and clicks act on this entry.
        final DeviceCmdBean bean = mList.get(position);

        final TextView tv_title = convertView.findViewById(R.id.tv_title);
        final TextView tv_area = convertView.findViewById(R.id.tv_area);
        final ImageView iv_icon = convertView.findViewById(R.id.iv_icon);
        final CheckedTextView ctv_switch = convertView.findViewById(R.id.ctv_switch);
        final RelativeLayout rl_content = convertView.findViewById(R.id.rl_content);
        // A recycled convertView still holds the previous card's sub-layout inside rl_content.
        // Clearing it first keeps cards of different device types from stacking inside one row.
        rl_content.removeAllViews();

        // Per-item states of this entry. The loops below read initial values from it, and the zone
        // name at the end comes from its first element, so it must be non-null and non-empty.
        List<DeviceIBean> list = bean.getmDeviceIList();

        // 确定初始值
        for (DeviceIBean deviceIBean : list) {
            // Only the values "1" and "0" change the switch. Any other value, or no power item at
            // all, leaves the checked state as the view already had it.
            if (OID_POWER.equals(deviceIBean.getOid())) {
                if ("1".equals(deviceIBean.getVal())) {
                    ctv_switch.setChecked(true);
                } else if ("0".equals(deviceIBean.getVal())) {
                    ctv_switch.setChecked(false);
                }
            }
        }
        // 窗帘不显示开关
        if (Integer.parseInt(bean.getEtype(), 16) == 3) {
            // The etype is parsed as hex, so "3" and "03" both hide the switch, while "0E" parses
            // to 14 and "11" to 17 for the cases below.
            ctv_switch.setVisibility(View.GONE);
        } else {
            ctv_switch.setVisibility(View.VISIBLE);
        }

        // Passes whatever isChecked reports when the switch is tapped. This handler does not flip
        // the switch itself or write the state store, unlike the control handlers from
        // buildListener.
        ctv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.playBtnBeef();
                final boolean checked = ctv_switch.isChecked();
                if (SceneDetailAdapter.this.listener != null) {
                    SceneDetailAdapter.this.listener.onSwitch(bean, checked);
                }
            }
        });

        // Cases are matched by the parsed hex etype regardless of their order in the source, so
        // the default branch runs only for unlisted types. For example, etype "0A" gives 10 and
        // gets the plain light sub-layout.
        switch (Integer.parseInt(bean.getEtype(), 16)) {
            default:
                // This title, like the ones set in each case, is replaced by getTitle at the end
                // of getView.
                tv_title.setText("Etype: " + bean.getEtype());
                // The default card gets the light sub-layout but no click listeners, so only the
                // power switch acts for these entries.
                rl_content.addView(LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_light, rl_content, false));
                break;
            case 3:
                tv_title.setText("窗帘");
                iv_icon.setImageResource(R.mipmap.icon_scene_curtain);
                View curtain_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_curtain, rl_content, false);
                rl_content.addView(curtain_view);
                // Open, close and pause send the values "1", "2" and "3" on oid "1", the same oid
                // as OID_POWER; the power switch is hidden for this type, so only these buttons
                // use it.
                curtain_view.findViewById(R.id.iv_open).setOnClickListener(buildListener(bean, "1", "1"));
                curtain_view.findViewById(R.id.iv_close).setOnClickListener(buildListener(bean, "2", "1"));
                curtain_view.findViewById(R.id.iv_pause).setOnClickListener(buildListener(bean, "3", "1"));
                break;
            case 8:
                tv_title.setText("投影仪");
                iv_icon.setImageResource(R.mipmap.icon_scene_projector);
                View projector_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_projector, rl_content, false);
                rl_content.addView(projector_view);

                // Video source and 2D/3D mode buttons; their checked state comes only from the
                // item list below, and the three-argument listener does not change it.
                final CheckTextButton ctb_video_hdmi1 = projector_view.findViewById(R.id.ctb_video_hdmi1);
                final CheckTextButton ctb_video_hdmi2 = projector_view.findViewById(R.id.ctb_video_hdmi2);
                final CheckTextButton ctb_video_vga1 = projector_view.findViewById(R.id.ctb_video_vga1);
                final CheckTextButton ctb_2d = projector_view.findViewById(R.id.ctb_2d);
                final CheckTextButton ctb_3d = projector_view.findViewById(R.id.ctb_3d);

                // Sources are sent as values on one oid: "4" for HDMI1, "5" for HDMI2 and "11" for
                // VGA1. The loop below maps the same values back to buttons.
                ctb_video_hdmi1.setOnClickListener(buildListener(bean, OID_PROJECTOR_VIDEO, "4"));
                ctb_video_hdmi2.setOnClickListener(buildListener(bean, OID_PROJECTOR_VIDEO, "5"));
                ctb_video_vga1.setOnClickListener(buildListener(bean, OID_PROJECTOR_VIDEO, "11"));
                ctb_2d.setOnClickListener(buildListener(bean, OID_PROJECTOR_2D_3D, "1"));
                ctb_3d.setOnClickListener(buildListener(bean, OID_PROJECTOR_2D_3D, "2"));

                // Each video item first clears all three source buttons and then checks the one
                // matching its value, so an unknown value leaves none checked. For the 2D/3D item,
                // "1" or "2" only sets its own button, and any other value clears both.
                for (DeviceIBean deviceIBean : list) {
                    if (OID_PROJECTOR_VIDEO.equals(deviceIBean.getOid())) {
                        ctb_video_hdmi1.setChecked(false);
                        ctb_video_hdmi2.setChecked(false);
                        ctb_video_vga1.setChecked(false);
                        switch (deviceIBean.getVal()) {
                            case "4":
                                ctb_video_hdmi1.setChecked(true);
                                break;
                            case "5":
                                ctb_video_hdmi2.setChecked(true);
                                break;
                            case "11":
                                ctb_video_vga1.setChecked(true);
                                break;
                        }
                    }
                    if (OID_PROJECTOR_2D_3D.equals(deviceIBean.getOid())) {
                        if ("1".equals(deviceIBean.getVal())) {
                            ctb_2d.setChecked(true);
                        } else if ("2".equals(deviceIBean.getVal())) {
                            ctb_3d.setChecked(true);
                        } else {
                            ctb_2d.setChecked(false);
                            ctb_3d.setChecked(false);
                        }
                    }
                }
                break;
            case 7:
                tv_title.setText("功放");
                iv_icon.setImageResource(R.mipmap.icon_scene_amplifier);
                View amplifier_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_amplifier, rl_content, false);
                rl_content.addView(amplifier_view);

                // Volume down and up each use their own oid with value "0", so the oid names the
                // action; mute sends "1" on its own oid.
                amplifier_view.findViewById(R.id.iv_volume_minus).setOnClickListener(buildListener(bean, OID_AMPLIFIER_VOLUME_MINUS, "0"));
                amplifier_view.findViewById(R.id.iv_volume_plus).setOnClickListener(buildListener(bean, OID_AMPLIFIER_VOLUME_PLUS, "0"));
                amplifier_view.findViewById(R.id.iv_volume_mute).setOnClickListener(buildListener(bean, OID_AMPLIFIER_VOLUME_MUTE, "1"));
                // Both HDMI buttons start unchecked here, so an entry with no video item shows
                // neither selected.
                CheckTextButton ctb_hdmi1 = amplifier_view.findViewById(R.id.ctb_hdmi1);
                ctb_hdmi1.setChecked(false);
                // HDMI1 and HDMI2 are the values "5" and "6" on the amplifier video oid; the loop
                // below checks exactly one for those values and clears both for any other.
                ctb_hdmi1.setOnClickListener(buildListener(bean, OID_AMPLIFIER_VIDEO, "5"));
                CheckTextButton ctb_hdmi2 = amplifier_view.findViewById(R.id.ctb_hdmi2);
                ctb_hdmi2.setChecked(false);
                ctb_hdmi2.setOnClickListener(buildListener(bean, OID_AMPLIFIER_VIDEO, "6"));
                for (DeviceIBean deviceIBean : list) {
                    if (OID_AMPLIFIER_VIDEO.equals(deviceIBean.getOid())) {
                        if ("5".equals(deviceIBean.getVal())) {
                            ctb_hdmi1.setChecked(true);
                            ctb_hdmi2.setChecked(false);
                        } else if ("6".equals(deviceIBean.getVal())) {
                            ctb_hdmi1.setChecked(false);
                            ctb_hdmi2.setChecked(true);
                        } else {
                            ctb_hdmi1.setChecked(false);
                            ctb_hdmi2.setChecked(false);
                        }
                    }
                }
                break;
            case 14:
                // Heating entries split by ctype: "20" builds the fresh-air card, "21" the
                // floor-heating card, and any other ctype adds no sub-layout.
                if ("20".equals(bean.getCtype())) {
                    tv_title.setText("新风");
                    iv_icon.setImageResource(R.mipmap.icon_scene_air_condition_fresh_air);
                    View fresh_air_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_fresh_air, rl_content, false);
                    rl_content.addView(fresh_air_view);

                    // The fresh-air layout reuses the air-conditioner view ids for its manual,
                    // auto and wind buttons, so these lookups depend on those ids being present in
                    // that layout.
                    CheckTextButton ctb_fresh_air_manual = fresh_air_view.findViewById(R.id.ctb_ac_manual);
                    CheckTextButton ctb_fresh_air_auto = fresh_air_view.findViewById(R.id.ctb_ac_auto);
                    CheckTextButton ctb_fresh_air_wind_speed = fresh_air_view.findViewById(R.id.ctb_ac_wind_speed);
                    final ImageView fresh_air_iv_speed_wind = fresh_air_view.findViewById(R.id.iv_speed_wind);
                    // Manual and auto modes are the values "1" and "2" on the fresh-air model oid.
                    ctb_fresh_air_manual.setOnClickListener(buildListener(bean, OID_FRESH_AIR_MODEL, "1"));
                    ctb_fresh_air_auto.setOnClickListener(buildListener(bean, OID_FRESH_AIR_MODEL, "2"));

                    // Starts at 0, so a missing or unrecognised wind item leaves the level at 0
                    // and the speed-0 icon is never set in that missing case.
                    int fresh_air_currentWindSpeed = 0;
                    for (DeviceIBean deviceIBean : list) {
                        if (OID_FRESH_AIR_MODEL.equals(deviceIBean.getOid())) {
                            if ("1".equals(deviceIBean.getVal())) {
                                ctb_fresh_air_manual.setChecked(true);
                                ctb_fresh_air_auto.setChecked(false);
                            } else if ("2".equals(deviceIBean.getVal())) {
                                ctb_fresh_air_auto.setChecked(true);
                                ctb_fresh_air_manual.setChecked(false);
                            } else {
                                ctb_fresh_air_manual.setChecked(false);
                                ctb_fresh_air_auto.setChecked(false);
                            }
                        }
                        // Values "1" to "3" set both the level used for the next-press value and
                        // the matching icon; any other value shows the speed-0 icon and leaves the
                        // level unchanged.
                        if (OID_FRESH_AIR_WIND_LEVEL.equals(deviceIBean.getOid())) {
                            switch (deviceIBean.getVal()) {
                                case "1":
                                    fresh_air_currentWindSpeed = 1;
                                    fresh_air_iv_speed_wind.setImageResource(R.mipmap.ic_fresh_air_wind_speed_1);
                                    break;
                                case "2":
                                    fresh_air_currentWindSpeed = 2;
                                    fresh_air_iv_speed_wind.setImageResource(R.mipmap.ic_fresh_air_wind_speed_2);
                                    break;
                                case "3":
                                    fresh_air_currentWindSpeed = 3;
                                    fresh_air_iv_speed_wind.setImageResource(R.mipmap.ic_fresh_air_wind_speed_3);
                                    break;
                                default:
                                    fresh_air_iv_speed_wind.setImageResource(R.mipmap.ic_fresh_air_wind_speed_0);
                                    break;
                            }
                        }
                    }
                    // The wind button cycles through levels: backToOrigin maps the current level
                    // to the next one until it reaches max. Example: levels 1 and 2 send 2 and 3, and
                    // level 3 sends 1. An unknown or missing level stays 0 and sends "1". The
                    // value sent is the next level.
                    ctb_fresh_air_wind_speed.setOnClickListener(buildListener(bean, OID_FRESH_AIR_WIND_LEVEL, String.valueOf(backToOrigin(fresh_air_currentWindSpeed, 1, 3))));
                } else if ("21".equals(bean.getCtype())) {
                    tv_title.setText("地暖");
                    iv_icon.setImageResource(R.mipmap.icon_scene_air_condition_floor_heating);
                    View floor_heating_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_floor_heating, rl_content, false);
                    rl_content.addView(floor_heating_view);

                    // Manual and auto for floor heating use the same view ids and the same mode
                    // values, "1" and "2", as the fresh-air card, but on the floor-heating model
                    // oid.
                    CheckTextButton ctb_floor_heating_manual = floor_heating_view.findViewById(R.id.ctb_ac_manual);
                    CheckTextButton ctb_floor_heating_auto = floor_heating_view.findViewById(R.id.ctb_ac_auto);
                    ctb_floor_heating_manual.setOnClickListener(buildListener(bean, OID_FLOOR_HEATING_MODEL, "1"));
                    ctb_floor_heating_auto.setOnClickListener(buildListener(bean, OID_FLOOR_HEATING_MODEL, "2"));

                    TextView tv_floor_heating_temp = floor_heating_view.findViewById(R.id.tv_temp);
                    // Default used for the plus and minus values when no temperature item exists;
                    // the temperature text is then left as the layout shows it.
                    int floor_heating_currentTemp = 26;
                    for (DeviceIBean deviceIBean : list) {
                        if (OID_FLOOR_HEATING_MODEL.equals(deviceIBean.getOid())) {
                            if ("1".equals(deviceIBean.getVal())) {
                                ctb_floor_heating_manual.setChecked(true);
                                ctb_floor_heating_auto.setChecked(false);
                            } else if ("2".equals(deviceIBean.getVal())) {
                                ctb_floor_heating_auto.setChecked(true);
                                ctb_floor_heating_manual.setChecked(false);
                            } else {
                                ctb_floor_heating_manual.setChecked(false);
                                ctb_floor_heating_auto.setChecked(false);
                            }
                            // A model item cannot also be the temperature item, so the rest of
                            // this iteration is skipped for it.
                            continue;
                        }
                        if (OID_FLOOR_HEATING_TEMP.equals(deviceIBean.getOid())) {
                            // The value must be a plain decimal integer; anything else makes
                            // parseInt throw while the card is being built.
                            floor_heating_currentTemp = Integer.parseInt(deviceIBean.getVal());
                            tv_floor_heating_temp.setText(floor_heating_currentTemp + "℃");
                        }
                    }
                    // Both target values are fixed when the card is bound, not when tapped, so
                    // repeated taps resend the same value until the card is rebuilt. Example: a
                    // stored 26 makes minus send "25" and plus send "27", a stored 10 makes minus
                    // send "15", and a stored 35 makes plus send "30".
                    floor_heating_view.findViewById(R.id.iv_temp_minus).setOnClickListener(buildListener(bean, OID_FLOOR_HEATING_TEMP, floor_heating_currentTemp < 15 ? "15" : String.valueOf((floor_heating_currentTemp - 1))));
                    floor_heating_view.findViewById(R.id.iv_temp_plus).setOnClickListener(buildListener(bean, OID_FLOOR_HEATING_TEMP, floor_heating_currentTemp > 30 ? "30" : String.valueOf((floor_heating_currentTemp + 1))));
                } else {
                    // Other heating ctypes get only a title, which getTitle replaces, and no
                    // sub-layout.
                    tv_title.setText("暖通");
                }
                break;
            case 4:
                tv_title.setText("空调");
                iv_icon.setImageResource(R.mipmap.icon_scene_air_condition);
                View air_condition_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_air_condition, rl_content, false);
                rl_content.addView(air_condition_view);
                // Wind label, temperature text and four mode buttons for the air-conditioner card.
                final TextView tv_speed = air_condition_view.findViewById(R.id.tv_speed);
                final TextView tv_temp = air_condition_view.findViewById(R.id.tv_temp);
                final CheckTextButton ctb_ac_refrigeration = air_condition_view.findViewById(R.id.ctb_ac_refrigeration);
                final CheckTextButton ctb_ac_heating = air_condition_view.findViewById(R.id.ctb_ac_heating);
                final CheckTextButton ctb_ac_dehumidification = air_condition_view.findViewById(R.id.ctb_ac_dehumidification);
                final CheckTextButton ctb_ac_blowing = air_condition_view.findViewById(R.id.ctb_ac_blowing);

                CheckTextButton ctb_ac_wind_speed = air_condition_view.findViewById(R.id.ctb_ac_wind_speed);
                // Temperature down and up are separate oids, "8" and "7", each sent with value
                // "0"; no target temperature is computed here, unlike the floor-heating card.
                air_condition_view.findViewById(R.id.iv_temp_minus).setOnClickListener(buildListener(bean, AIR_CONDITION_TEMP_MINUS, "0"));
                air_condition_view.findViewById(R.id.iv_temp_plus).setOnClickListener(buildListener(bean, AIR_CONDITION_TEMP_PLUS, "0"));
                // Mode values are "1" refrigeration, "4" heating, "2" dehumidification and "3"
                // blowing; the loop below maps the same values back to these buttons.
                ctb_ac_refrigeration.setOnClickListener(buildListener(bean, OID_AIR_CONDITION_MODEL, "1"));
                ctb_ac_heating.setOnClickListener(buildListener(bean, OID_AIR_CONDITION_MODEL, "4"));
                ctb_ac_dehumidification.setOnClickListener(buildListener(bean, OID_AIR_CONDITION_MODEL, "2"));
                ctb_ac_blowing.setOnClickListener(buildListener(bean, OID_AIR_CONDITION_MODEL, "3"));
                // Stays 0, shown as automatic, when no wind item exists; it feeds the next-press
                // value built after the loop.
                int air_condition_currentWindSpeed = 0;

                // All modes start unchecked so that an entry without a mode item, or with an
                // unknown value, shows none selected.
                ctb_ac_refrigeration.setChecked(false);
                ctb_ac_dehumidification.setChecked(false);
                ctb_ac_blowing.setChecked(false);
                ctb_ac_heating.setChecked(false);

                for (DeviceIBean deviceIBean : list) {
                    if (OID_AIR_CONDITION_MODEL.equals(deviceIBean.getOid())) {
                        switch (deviceIBean.getVal()) {
                            case "1":
                                ctb_ac_refrigeration.setChecked(true);
                                break;
                            case "4":
                                ctb_ac_heating.setChecked(true);
                                break;
                            case "2":
                                ctb_ac_dehumidification.setChecked(true);
                                break;
                            case "3":
                                ctb_ac_blowing.setChecked(true);
                                break;
                        }
                    }
                    // Values "1" to "5" map to low, medium, high, silent and strong; "0" and any
                    // unknown value show automatic and reset the level to 0.
                    if (OID_AIR_CONDITION_WIND.equals(deviceIBean.getOid())) {
                        switch (deviceIBean.getVal()) {
                            case "1":
                                tv_speed.setText("低风");
                                air_condition_currentWindSpeed = 1;
                                break;
                            case "2":
                                tv_speed.setText("中风");
                                air_condition_currentWindSpeed = 2;
                                break;
                            case "3":
                                tv_speed.setText("高风");
                                air_condition_currentWindSpeed = 3;
                                break;
                            case "4":
                                tv_speed.setText("静音");
                                air_condition_currentWindSpeed = 4;
                                break;
                            case "5":
                                tv_speed.setText("强劲");
                                air_condition_currentWindSpeed = 5;
                                break;
                            case "0":
                            default:
                                tv_speed.setText("自动");
                                air_condition_currentWindSpeed = 0;
                                break;
                        }
                    }
                    // Reads the item whose oid is "2"; the floor-heating temperature constant has
                    // that value and is used for the air conditioner too, so the text shows the
                    // raw value with a degree sign.
                    if (OID_FLOOR_HEATING_TEMP.equals(deviceIBean.getOid())) {
                        tv_temp.setText(deviceIBean.getVal() + "℃");
                    }
                }
                // The air-conditioner wind speed has levels 0–5 and wraps at 5. Example: level 5
                // sends "0" and level 2 sends "3", so the value sent is the next level
                // except at the top.
                ctb_ac_wind_speed.setOnClickListener(buildListener(bean, OID_AIR_CONDITION_WIND, String.valueOf(backToOrigin(air_condition_currentWindSpeed, 0, 5))));
                break;
            case 9:
                tv_title.setText("播放器");
                iv_icon.setImageResource(R.mipmap.icon_scene_player);
                View player_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_player, rl_content, false);
                rl_content.addView(player_view);

                // Player buttons send fixed values. Subtitles, volume and mute use their own oids
                // with "0", and play, pause and stop are "1", "0" and "2" on one status oid.
                player_view.findViewById(R.id.iv_player_subtitles).setOnClickListener(buildListener(bean, OID_PLAYER_SUBTITLES, "0"));

                player_view.findViewById(R.id.iv_player_play).setOnClickListener(buildListener(bean, OID_PLAYER_STATUS, "1"));
                player_view.findViewById(R.id.iv_player_pause).setOnClickListener(buildListener(bean, OID_PLAYER_STATUS, "0"));
                player_view.findViewById(R.id.iv_player_stop).setOnClickListener(buildListener(bean, OID_PLAYER_STATUS, "2"));

                player_view.findViewById(R.id.iv_player_volume_minus).setOnClickListener(buildListener(bean, OID_PLAYER_VOLUME_MINUS, "0"));
                player_view.findViewById(R.id.iv_player_volume_plus).setOnClickListener(buildListener(bean, OID_PLAYER_VOLUME_PLUS, "0"));
                player_view.findViewById(R.id.iv_player_volume_mute).setOnClickListener(buildListener(bean, OID_PLAYER_VOLUME_MUTE, "0"));
                break;
            case 5:
                tv_title.setText("音乐");
                iv_icon.setImageResource(R.mipmap.icon_scene_music);
                View music_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_music, rl_content, false);
                rl_content.addView(music_view);

                // Kept in a variable because the loop below swaps its icon by the stored play
                // state.
                final ImageView iv_music_play = music_view.findViewById(R.id.iv_music_play);
                // Previous, next, play/pause and the volume buttons each use their own oid with
                // value "0"; the device side decides what the press means.
                music_view.findViewById(R.id.iv_music_previous).setOnClickListener(buildListener(bean, OID_MUSIC_PREVIOUS, "0"));
                music_view.findViewById(R.id.iv_music_next).setOnClickListener(buildListener(bean, OID_MUSIC_NEXT, "0"));
                iv_music_play.setOnClickListener(buildListener(bean, OID_MUSIC_PLAY_PAUSE, "0"));

                music_view.findViewById(R.id.iv_music_volume_minus).setOnClickListener(buildListener(bean, OID_MUSIC_VOLUME_MINUS, "0"));
                music_view.findViewById(R.id.iv_music_volume_plus).setOnClickListener(buildListener(bean, OID_MUSIC_VOLUME_PLUS, "0"));

                // Matches oid "10" as a literal rather than a named constant. A value of "0" shows
                // the resume icon and "1" the pause icon; any other value keeps the layout's icon.
                for (DeviceIBean deviceIBean : list) {
                    if ("10".equals(deviceIBean.getOid())) {
                        if ("0".equals(deviceIBean.getVal())) {
                            iv_music_play.setImageResource(R.mipmap.icon_scene_music_resume);
                        } else if ("1".equals(deviceIBean.getVal())) {
                            iv_music_play.setImageResource(R.mipmap.icon_scene_music_pause);
                        }
                    }
                }
                break;

            case 2:
                // Every light subtype shares this icon; the ctype switch below picks the
                // sub-layout.
                iv_icon.setImageResource(R.mipmap.icon_scene_light);

                // The ctype is matched against the string constants "6", "7" and "24"; any other
                // ctype is treated as an on/off light with no sub-layout.
                switch (bean.getCtype()) {
                    case DEVICE_CTYPE_DIMBENSS_LIGHT:
                        tv_title.setText("调光灯");
                        View dimming_light_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_dimming_light, rl_content, false);
                        rl_content.addView(dimming_light_view);

                        // Group of the five brightness buttons. The five-argument listener
                        // unchecks every button in the group and then checks the tapped one, so
                        // the group acts as a single choice.
                        List<CheckedTextView> ctvs = new ArrayList<>();
                        final CheckedTextView ctv_10 = dimming_light_view.findViewById(R.id.ctv_10);
                        final CheckedTextView ctv_25 = dimming_light_view.findViewById(R.id.ctv_25);
                        final CheckedTextView ctv_50 = dimming_light_view.findViewById(R.id.ctv_50);
                        final CheckedTextView ctv_75 = dimming_light_view.findViewById(R.id.ctv_75);
                        final CheckedTextView ctv_90 = dimming_light_view.findViewById(R.id.ctv_90);
                        ctvs.add(ctv_10);
                        ctvs.add(ctv_25);
                        ctvs.add(ctv_50);
                        ctvs.add(ctv_75);
                        ctvs.add(ctv_90);

                        // Brightness values "10" to "90" are sent as strings on the dimming oid
                        // and also written to the state store, which the switch below reads back.
                        ctv_10.setOnClickListener(buildListener(bean, OID_DIMMING_LIGHT_PERCENT, "10", ctvs, ctv_10));
                        ctv_25.setOnClickListener(buildListener(bean, OID_DIMMING_LIGHT_PERCENT, "25", ctvs, ctv_25));
                        ctv_50.setOnClickListener(buildListener(bean, OID_DIMMING_LIGHT_PERCENT, "50", ctvs, ctv_50));
                        ctv_75.setOnClickListener(buildListener(bean, OID_DIMMING_LIGHT_PERCENT, "75", ctvs, ctv_75));
                        ctv_90.setOnClickListener(buildListener(bean, OID_DIMMING_LIGHT_PERCENT, "90", ctvs, ctv_90));

                        // With the power switch off, every level shows unchecked. This break
                        // leaves only the inner ctype switch; the outer break after it then ends
                        // the light case.
                        if (!ctv_switch.isChecked()) {
                            ctv_10.setChecked(false);
                            ctv_25.setChecked(false);
                            ctv_50.setChecked(false);
                            ctv_75.setChecked(false);
                            ctv_90.setChecked(false);
                            break;
                        }
                        // The selected level comes from the app-wide state store keyed by epid and
                        // oid, not from the item list. Switching on a String needs a non-null
                        // result, and a value outside the five levels checks none.
                        switch (MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), OID_DIMMING_LIGHT_PERCENT)) {
                            case "10":
                                ctv_10.setChecked(true);
                                break;
                            case "25":
                                ctv_25.setChecked(true);
                                break;
                            case "50":
                                ctv_50.setChecked(true);
                                break;
                            case "75":
                                ctv_75.setChecked(true);
                                break;
                            case "90":
                                ctv_90.setChecked(true);
                                break;
                        }
                        break;
                    case DEVICE_CTYPE_COLORFUL_LIGHT:
                        tv_title.setText("彩灯");
                        View color_light_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_color_light, rl_content, false);
                        rl_content.addView(color_light_view);

                        // Group of the eleven color scene buttons, used by the listener to keep a
                        // single choice.
                        List<CheckedTextView> ctvs_ = new ArrayList<>();
                        final CheckedTextView ctv_color1 = color_light_view.findViewById(R.id.ctv_color1);
                        final CheckedTextView ctv_color2 = color_light_view.findViewById(R.id.ctv_color2);
                        final CheckedTextView ctv_color3 = color_light_view.findViewById(R.id.ctv_color3);
                        final CheckedTextView ctv_color4 = color_light_view.findViewById(R.id.ctv_color4);
                        final CheckedTextView ctv_color5 = color_light_view.findViewById(R.id.ctv_color5);
                        final CheckedTextView ctv_color6 = color_light_view.findViewById(R.id.ctv_color6);
                        final CheckedTextView ctv_color7 = color_light_view.findViewById(R.id.ctv_color7);
                        final CheckedTextView ctv_color8 = color_light_view.findViewById(R.id.ctv_color8);
                        final CheckedTextView ctv_color9 = color_light_view.findViewById(R.id.ctv_color9);
                        final CheckedTextView ctv_color10 = color_light_view.findViewById(R.id.ctv_color10);
                        final CheckedTextView ctv_color11 = color_light_view.findViewById(R.id.ctv_color11);

                        ctvs_.add(ctv_color1);
                        ctvs_.add(ctv_color2);
                        ctvs_.add(ctv_color3);
                        ctvs_.add(ctv_color4);
                        ctvs_.add(ctv_color5);
                        ctvs_.add(ctv_color6);
                        ctvs_.add(ctv_color7);
                        ctvs_.add(ctv_color8);
                        ctvs_.add(ctv_color9);
                        ctvs_.add(ctv_color10);
                        ctvs_.add(ctv_color11);

                        // Scenes "1" to "11" are sent on the color scene oid. This overload also
                        // takes the power switch view.
                        ctv_color1.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "1", ctvs_, ctv_color1, ctv_switch));
                        ctv_color2.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "2", ctvs_, ctv_color2, ctv_switch));
                        ctv_color3.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "3", ctvs_, ctv_color3, ctv_switch));
                        ctv_color4.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "4", ctvs_, ctv_color4, ctv_switch));
                        ctv_color5.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "5", ctvs_, ctv_color5, ctv_switch));
                        ctv_color6.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "6", ctvs_, ctv_color6, ctv_switch));
                        ctv_color7.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "7", ctvs_, ctv_color7, ctv_switch));
                        ctv_color8.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "8", ctvs_, ctv_color8, ctv_switch));
                        ctv_color9.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "9", ctvs_, ctv_color9, ctv_switch));
                        ctv_color10.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "10", ctvs_, ctv_color10, ctv_switch));
                        ctv_color11.setOnClickListener(buildListener(bean, OID_COLOR_LIGHT_SCENE, "11", ctvs_, ctv_color11, ctv_switch));

                        // The stored scene is applied first; the block after this switch then
                        // clears all colors when the power switch is off. The dimming and
                        // temperature cards make the same check before reading the store.
                        switch (MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), OID_COLOR_LIGHT_SCENE)) {
                            case "1":
                                ctv_color1.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "2":
                                ctv_color2.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "3":
                                ctv_color3.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "4":
                                ctv_color4.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "5":
                                ctv_color5.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "6":
                                ctv_color6.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "7":
                                ctv_color7.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "8":
                                ctv_color8.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "9":
                                ctv_color9.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "10":
                                ctv_color10.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                            case "11":
                                ctv_color11.setChecked(true);
                                ctv_switch.isChecked();
                                break;
                        }
                        if (!ctv_switch.isChecked()) {
                            ctv_color1.setChecked(false);
                            ctv_color2.setChecked(false);
                            ctv_color3.setChecked(false);
                            ctv_color4.setChecked(false);
                            ctv_color5.setChecked(false);
                            ctv_color6.setChecked(false);
                            ctv_color7.setChecked(false);
                            ctv_color8.setChecked(false);
                            ctv_color9.setChecked(false);
                            ctv_color10.setChecked(false);
                            ctv_color11.setChecked(false);
                        }

                        break;
                    case DEVICE_CTYPE_TEMPERATURE_COLOR_LIGHT:
                        // Group of the six color temperature buttons, used by the listener to keep
                        // a single choice.
                        List<CheckedTextView> ctvs__ = new ArrayList<>();
                        tv_title.setText("色温灯");
                        View temperature_color_light_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_temperature_color_light, rl_content, false);
                        rl_content.addView(temperature_color_light_view);

                        final CheckedTextView ctv_2700 = temperature_color_light_view.findViewById(R.id.ctv_2700);
                        final CheckedTextView ctv_3500 = temperature_color_light_view.findViewById(R.id.ctv_3500);
                        final CheckedTextView ctv_4000 = temperature_color_light_view.findViewById(R.id.ctv_4000);
                        final CheckedTextView ctv_4500 = temperature_color_light_view.findViewById(R.id.ctv_4500);
                        final CheckedTextView ctv_5700 = temperature_color_light_view.findViewById(R.id.ctv_5700);
                        final CheckedTextView ctv_6500 = temperature_color_light_view.findViewById(R.id.ctv_6500);

                        ctvs__.add(ctv_2700);
                        ctvs__.add(ctv_3500);
                        ctvs__.add(ctv_4000);
                        ctvs__.add(ctv_4500);
                        ctvs__.add(ctv_5700);
                        ctvs__.add(ctv_6500);

                        // Each button sends its own number, from "2700" to "6500", on the
                        // temperature light oid.
                        ctv_2700.setOnClickListener(buildListener(bean, OID_TEMP_LIGHT_TEMP, "2700", ctvs__, ctv_2700));
                        ctv_3500.setOnClickListener(buildListener(bean, OID_TEMP_LIGHT_TEMP, "3500", ctvs__, ctv_3500));
                        ctv_4000.setOnClickListener(buildListener(bean, OID_TEMP_LIGHT_TEMP, "4000", ctvs__, ctv_4000));
                        ctv_4500.setOnClickListener(buildListener(bean, OID_TEMP_LIGHT_TEMP, "4500", ctvs__, ctv_4500));
                        ctv_5700.setOnClickListener(buildListener(bean, OID_TEMP_LIGHT_TEMP, "5700", ctvs__, ctv_5700));
                        ctv_6500.setOnClickListener(buildListener(bean, OID_TEMP_LIGHT_TEMP, "6500", ctvs__, ctv_6500));

                        // Same order as the dimming card: with the power off all buttons are
                        // cleared and the stored value is not read.
                        if (!ctv_switch.isChecked()) {
                            ctv_2700.setChecked(false);
                            ctv_3500.setChecked(false);
                            ctv_4000.setChecked(false);
                            ctv_4500.setChecked(false);
                            ctv_5700.setChecked(false);
                            ctv_6500.setChecked(false);
                            break;
                        }
                        // Read from the state store by epid and oid; only the six listed values
                        // check a button.
                        switch (MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), OID_TEMP_LIGHT_TEMP)) {
                            case "2700":
                                ctv_2700.setChecked(true);
                                break;
                            case "3500":
                                ctv_3500.setChecked(true);
                                break;
                            case "4000":
                                ctv_4000.setChecked(true);
                                break;
                            case "4500":
                                ctv_4500.setChecked(true);
                                break;
                            case "5700":
                                ctv_5700.setChecked(true);
                                break;
                            case "6500":
                                ctv_6500.setChecked(true);
                                break;
                        }
                        break;
                    default:
                        // On/off lights have no sub-layout, so rl_content stays empty and only the
                        // power switch controls them.
                        tv_title.setText("开关灯");
                        break;
                }
                break;

            case 17:
                tv_title.setText("报警器");
                iv_icon.setImageResource(R.mipmap.icon_scene_alarm);
                View alarm_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_alarm, rl_content, false);
                rl_content.addView(alarm_view);
                final CheckedTextView ctv_alarm_bufang = alarm_view.findViewById(R.id.ctv_alarm_bufang);
                final CheckedTextView ctv_alarm_chefang = alarm_view.findViewById(R.id.ctv_alarm_chefang);
                // Takes the id of the last item whose ctype is "14"; later matches overwrite
                // earlier ones.
                String eids = "";
                for (DeviceIBean deviceIBean : list) {
                    if ("14".equals(deviceIBean.getCtype())) {
                        eids = deviceIBean.getId();
                    }
                }
                // The alarm id is parsed as decimal and written as two hex digits, so id "12"
                // becomes "0C". If no item has ctype "14", eids stays empty and the parse throws.
                String eid_hex = StringUtils.getDigitHexStr(Integer.parseInt(eids), 2);
                // Always yields "01": parseInt("1") is 1, toHexString gives "1", parsing that
                // again gives 1, and it is written as two hex digits.
                String defense_operation = StringUtils.getDigitHexStr(Integer.parseInt(Integer.toHexString(Integer.parseInt("1"))), 2);
                // Each command is three space-style fields joined by SEPARATOR_BLANK, for example
                // "02", then "01", then the two-digit alarm id. The first field decides which
                // button the stored-state loop checks.
                String withdrawal_cmd = "02" + AppConfig.SEPARATOR_BLANK + defense_operation + AppConfig.SEPARATOR_BLANK + eid_hex;
                String defense_cmd = "01" + AppConfig.SEPARATOR_BLANK + defense_operation + AppConfig.SEPARATOR_BLANK + eid_hex;
                // Both buttons start unchecked, so an entry without an alarm item shows neither
                // state.
                ctv_alarm_bufang.setChecked(false);
                ctv_alarm_chefang.setChecked(false);
                // The button whose id is bufang is given the command starting "01", matching the
                // stored-state loop below, which checks bufang when the value starts with "01".
                // Keep both in step when changing either.
                ctv_alarm_bufang.setOnClickListener(buildListener(bean, OID_ALARM_OPT, defense_cmd));
                ctv_alarm_chefang.setOnClickListener(buildListener(bean, OID_ALARM_OPT, withdrawal_cmd));
                // Only the prefix of the stored value is compared, so the later fields such as the
                // alarm id do not affect which button is checked.
                for (DeviceIBean deviceIBean : list) {
                    if (OID_ALARM_OPT.equals(deviceIBean.getOid())) {
                        String val = deviceIBean.getVal();
                        if (val.startsWith("01")) {
                            ctv_alarm_bufang.setChecked(true);
                            ctv_alarm_chefang.setChecked(false);
                        } else if (val.startsWith("02")) {
                            ctv_alarm_bufang.setChecked(false);
                            ctv_alarm_chefang.setChecked(true);
                        } else {
                            ctv_alarm_bufang.setChecked(false);
                            ctv_alarm_chefang.setChecked(false);
                        }
                    }
                }
                break;
            case 16:
                // Sensor cards set no icon and add no click listeners; they only display stored
                // readings.
                tv_title.setText("传感器");
                View sensor_view = LayoutInflater.from(mContext).inflate(R.layout.item_scene_card_sensor, rl_content, false);
                rl_content.addView(sensor_view);
                final TextView tv_zhaodu = sensor_view.findViewById(R.id.tv_zhaodu);
                final TextView tv_pm25 = sensor_view.findViewById(R.id.tv_pm25);
                final TextView tv_co2 = sensor_view.findViewById(R.id.tv_co2);
                final TextView tv_jiaquan = sensor_view.findViewById(R.id.tv_jiaquan);
                final TextView tv_noise = sensor_view.findViewById(R.id.tv_noise);
                // Empty by default, so every reading is shown when no setting or no hidden list
                // exists.
                List<String> hiddenOids = new ArrayList<>();
                int type = Integer.parseInt(bean.getCtype());
                DeviceIBean illumination = null, pm2_5 = null, co2 = null, methanal = null, noise = null;
                // Oids are trimmed before matching: "3" illumination, "4" PM2.5, "5" CO2, "6"
                // methanal and "17" noise. If an oid appears twice, the later item wins.
                for (DeviceIBean bean_ : list) {
                    String oid = bean_.getOid().trim();
                    switch (oid) {
                        case "3":
                            illumination = bean_;
                            break;
                        case "4":
                            pm2_5 = bean_;
                            break;
                        case "5":
                            co2 = bean_;
                            break;
                        case "6":
                            methanal = bean_;
                            break;
                        case "17":
                            noise = bean_;
                            break;
                    }
                }

                // Per-device setting loaded by epid. Its hidden oid list is one string split on
                // SEPARATOR_DOTE, which String.split treats as a regular expression.
                EntitySensorSetting setting = StoreAppMember.getInstance().getDeviceSensorSetting(bean.getEpid(), mContext);
                if (setting != null) {
                    String hiddenOidsString = setting.getHiddenOids();
                    if (!StringUtils.isEmpty(hiddenOidsString)) {
                        String[] ss = hiddenOidsString.split(AppConfig.SEPARATOR_DOTE);
                        hiddenOids = Arrays.asList(ss);
                    }
                }
                // Each reading is taken from the state store, not from the item, and is shown only
                // when it is all digits. For example "23.5" or "-3" leave the layout's text in
                // place, while "120" is shown.
                if (illumination != null && !hiddenOids.contains(illumination.getOid())) {
                    String value_zhaodu = MyApplication.getInstance().getCurrentDeviceState(illumination.getEpid(), illumination.getOid());
                    if (canParseInt(value_zhaodu)) {
                        tv_zhaodu.setText(value_zhaodu);
                    }
                }
                if (pm2_5 != null && !hiddenOids.contains(pm2_5.getOid())) {
                    String value_pm25 = MyApplication.getInstance().getCurrentDeviceState(pm2_5.getEpid(), pm2_5.getOid());
                    if (canParseInt(value_pm25)) {
                        tv_pm25.setText(value_pm25);
                    }
                }
                if (co2 != null && !hiddenOids.contains(co2.getOid())) {
                    String value_co2 = MyApplication.getInstance().getCurrentDeviceState(co2.getEpid(), co2.getOid());
                    if (canParseInt(value_co2)) {
                        tv_co2.setText(value_co2);
                    }
                }
                if (methanal != null && !hiddenOids.contains(methanal.getOid())) {
                    String value_jiaquan = MyApplication.getInstance().getCurrentDeviceState(methanal.getEpid(), methanal.getOid());
                    if (canParseInt(value_jiaquan)) {
                        tv_jiaquan.setText(value_jiaquan);
                    }
                }
                if (noise != null && !hiddenOids.contains(noise.getOid())) {
                    String value_noise = MyApplication.getInstance().getCurrentDeviceState(noise.getEpid(), noise.getOid());
                    if (canParseInt(value_noise)) {
                        tv_noise.setText(value_noise);
                    }
                }
                break;
        }

        // Zone name of the first item; the item list must not be empty here.
        tv_area.setText(list.get(0).getZoneName());
        // Replaces whatever title the type branch set, so the text shown is always the one
        // getTitle returns.
        tv_title.setText(getTitle(bean));
        return convertView;
    }

    /**
     * Starts from the app's name for the hex etype as a fallback. It then finds the zone of the
     * entry's first item, lists the devices in that zone, and returns the name of the first one
     * whose ctype and epid both equal the entry's.
     */
    private String getTitle(DeviceCmdBean bean) {
        String name = MyApplication.getInstance().getDeviceName(Integer.parseInt(bean.getEtype(), 16));
        if (bean == null) {
            return name;
        }
        // With no items there is no zone to search, so the generic type name is returned.
        if (bean.getmDeviceIList().size() == 0) {
            return name;
        }
        // The zone lookup must find a zone for the first item's zoneId, because its id is used
        // directly to list that zone's devices.
        List<DeviceViewBean> list = IndexUtil.getDeviceListByZoneId(IndexUtil.getZoneBeanByZoneId(bean.getmDeviceIList().get(0).getZoneId()).getId());
        for (DeviceViewBean deviceViewBean : list) {
            if (bean.getCtype().equals(deviceViewBean.getCtype()) && bean.getEpid().equals(deviceViewBean.getEpid())) {
                return deviceViewBean.getName();
            }
        }
        return name;
    }

    /**
     * Color scene variant. It writes the state store, unchecks every button in the group, checks
     * the tapped one and then forwards to the listener. The store is written before the callback,
     * so a listener reading the store sees the new value.
     */
    private View.OnClickListener buildListener(final DeviceCmdBean bean, final String oid, final String val, final List<CheckedTextView> list, final CheckedTextView ctv, final CheckedTextView ctvSwitch) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.playBtnBeef();
                // Written before the group is updated, so a later rebind of this card reads the
                // tapped value back through getCurrentDeviceState.
                MyApplication.getInstance().setCurrentDeviceState(bean.getEpid(), oid, val);
                for (CheckedTextView checkedTextView : list) {
                    checkedTextView.setChecked(false);
                }
                ctv.setChecked(true);
                if (SceneDetailAdapter.this.listener != null) {
                    SceneDetailAdapter.this.listener.onControl(bean, oid, val);
                }
            }
        };
    }

    /**
     * Plain variant for fixed commands. It plays the sound, writes the store and forwards, but
     * changes no checked state itself, so button highlights follow only the item list applied when
     * the card was built.
     */
    private View.OnClickListener buildListener(final DeviceCmdBean bean, final String oid, final String val) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.playBtnBeef();
                MyApplication.getInstance().setCurrentDeviceState(bean.getEpid(), oid, val);
                if (SceneDetailAdapter.this.listener != null) {
                    SceneDetailAdapter.this.listener.onControl(bean, oid, val);
                }
            }
        };
    }

    /**
     * Single-choice variant used by the dimming and color temperature groups, with the same steps
     * in the same order as the color scene variant.
     */
    private View.OnClickListener buildListener(final DeviceCmdBean bean, final String oid, final String val, final List<CheckedTextView> list, final CheckedTextView ctv) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.playBtnBeef();
                MyApplication.getInstance().setCurrentDeviceState(bean.getEpid(), oid, val);
                // Clearing the whole group before checking the tapped button keeps exactly one
                // button of the group checked after any tap.
                for (CheckedTextView checkedTextView : list) {
                    checkedTextView.setChecked(false);
                }
                ctv.setChecked(true);
                if (SceneDetailAdapter.this.listener != null) {
                    SceneDetailAdapter.this.listener.onControl(bean, oid, val);
                }
            }
        };
    }



    /**
     * True only for a non-empty run of digits, so null, "", "-3" and "23.5" all return false. The
     * sensor card uses it to decide whether a reading is shown.
     */
    public boolean canParseInt(String num) {
        if (num == null) return false;
        return num.matches("\\d+");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no card is requested for it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when the list is null or empty; otherwise the index is passed straight to
        // the list, so a position outside it throws.
        if (mList != null && mList.size() > 0) {
            return mList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    // 布局
    @Override
    public int itemLayoutRes() {
        // Base card layout holding tv_title, tv_area, iv_icon, ctv_switch and rl_content, which
        // getView looks up in every row.
        return R.layout.item_scene_card_base;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding while clicks still update the
     * state store.
     */
    public void setListener(SceneListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the host screen, which receives the entry together with the oid and value a
     * control produced.
     */
    public interface SceneListener {
        /**
         * Called by every listener from buildListener, after the value has already been written to
         * the state store.
         */
        void onControl(DeviceCmdBean bean, String oid, String val);

        void onCheck(DeviceCmdBean bean, String oid, String val, boolean checked);

        /**
         * Called by the power switch with the checked state it had when tapped.
         */
        void onSwitch(DeviceCmdBean bean,boolean checked);
    }

    /**
     * Wraps a level back to origin once it reaches max, otherwise advances it by one. Example:
     * with (3, 1, 3) the result is 1, and with (2, 1, 3) it is 3.
     */
    private int backToOrigin(int elem, int origin, int max) {
        // The check uses >=, so a level above max also wraps. For example (7, 0, 5) returns 0, the
        // same as (5, 0, 5).
        if (elem >= max) {
            return origin;
        } else {
            return elem + 1;
        }
    }

    /**
     * Light subtypes compared as strings against the entry's ctype in the light case.
     */
    private static final String DEVICE_CTYPE_DIMBENSS_LIGHT = "6";  //调光灯
    private static final String DEVICE_CTYPE_COLORFUL_LIGHT = "7";  //彩灯
    private static final String DEVICE_CTYPE_TEMPERATURE_COLOR_LIGHT = "24";  //色温灯

    /**
     * Oid values are reused across device types: "3" is the model for fresh air, floor heating and
     * air conditioning, and the color temperature for temperature lights. An oid therefore only
     * has a meaning together with the entry's device type.
     */
    private static final String OID_POWER = "1";
    private static final String OID_COLOR_LIGHT_SCENE = "6";
    private static final String OID_TEMP_LIGHT_TEMP = "3";
    private static final String OID_DIMMING_LIGHT_PERCENT = "2";

    /**
     * Projector video source and 2D/3D mode oids; the video value chooses HDMI1, HDMI2 or VGA1.
     */
    private static final String OID_PROJECTOR_VIDEO = "9";
    private static final String OID_PROJECTOR_2D_3D = "18";


    /**
     * Amplifier oids. Volume down and up are separate oids, and mute shares the value "9" with the
     * projector video oid.
     */
    private static final String OID_AMPLIFIER_VOLUME_MINUS = "12";
    private static final String OID_AMPLIFIER_VOLUME_PLUS = "11";
    private static final String OID_AMPLIFIER_VOLUME_MUTE = "9";
    private static final String OID_AMPLIFIER_VIDEO = "36";

    /**
     * Fresh-air oids for mode and wind level; the wind level cycles 1 to 3 through backToOrigin.
     */
    private static final String OID_FRESH_AIR_MODEL = "3";
    private static final String OID_FRESH_AIR_WIND_LEVEL = "4";

    /**
     * Floor-heating oids. The temperature value "2" is also used when showing the air-conditioner
     * temperature.
     */
    private static final String OID_FLOOR_HEATING_MODEL = "3";
    private static final String OID_FLOOR_HEATING_TEMP = "2";

    /**
     * Air-conditioner oids. The temperature down and up oids are sent with value "0", and the wind
     * oid cycles 0 to 5 through backToOrigin.
     */
    private static final String AIR_CONDITION_TEMP_MINUS = "8";
    private static final String AIR_CONDITION_TEMP_PLUS = "7";
    private static final String OID_AIR_CONDITION_MODEL = "3";
    private static final String OID_AIR_CONDITION_WIND = "4";

    /**
     * Music oids, each sent with value "0"; the play state shown on the card is read from oid
     * "10", which has no constant here.
     */
    private static final String OID_MUSIC_PLAY_PAUSE = "2";
    private static final String OID_MUSIC_PREVIOUS = "6";
    private static final String OID_MUSIC_NEXT = "7";
    private static final String OID_MUSIC_VOLUME_MINUS = "12";
    private static final String OID_MUSIC_VOLUME_PLUS = "13";

    /**
     * Player oids. Status carries "1", "0" or "2" for play, pause and stop, and the others are
     * sent with "0".
     */
    private static final String OID_PLAYER_STATUS = "2";
    private static final String OID_PLAYER_VOLUME_MUTE = "3";
    private static final String OID_PLAYER_VOLUME_PLUS = "4";
    private static final String OID_PLAYER_VOLUME_MINUS = "5";
    private static final String OID_PLAYER_SUBTITLES = "6";

    /**
     * Alarm oid whose value is the three-field command built in the alarm case, with its first
     * field saying which state is chosen.
     */
    private static final String OID_ALARM_OPT = "8";
}
