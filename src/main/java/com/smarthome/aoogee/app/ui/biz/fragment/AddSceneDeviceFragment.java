/*
 * Builds, filters and renders a checkable list of devices and scenes that can be added to a scene,
 * grouped by zone under sticky headers. The building constructor walks each permitted zone of the
 * floor, wraps every qualifying device or scene in a ScenePageBean with a numeric scene type, and
 * sorts the result into dataList. initData then clears the selection flags and marks rhythm-locked
 * devices. Its view step fills mTypes and the filtered list mDeviceFilter before wiring the
 * RecyclerView. Scene types 4, 5, 6, 7, 9 and 10 carry a DeviceViewBean and types 1, 2 and 3 a
 * DeviceIBean, and every cast in the class relies on that split; selections are kept as flags on
 * the beans themselves and exposed through getDataList.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.PowerfulStickyDecorationRecyclerView;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DipUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddSceneDeviceFragment extends BaseSupportFragment {

    /**
     * Target of the sticky decoration's redraw call after a header checkbox is toggled.
     */
    PowerfulStickyDecorationRecyclerView recyclerView;
    /**
     * Every candidate row built by the constructor, in sorted order; filtering only reads it, so
     * any filter can be rebuilt from it at any time.
     */
    List<ScenePageBean> dataList = new ArrayList<>();
    /**
     * Rows currently shown. This same list instance is handed to QuickAdapter, so updateAdapter
     * refills it in place and then only needs notifyDataSetChanged; adapter positions and sticky
     * header positions both index into it.
     */
    List<ScenePageBean> mDeviceFilter = new ArrayList<>();
    QuickAdapter mAdapter;
    /**
     * The scene being edited: its epid and val mark the one scene that can never be picked, and
     * its area index steers the sort. A null value here tells initParams that the fragment came
     * through the empty constructor.
     */
    MqttSceneAddBean mqttSceneAddBean;
    /**
     * Compared with each device's getGwMac to choose between scene types, and with the device
     * behind each DALI scene.
     */
    String gw;

    /**
     * Read in initData; when its type is "1", devices whose epid is in its light list are flagged
     * as rhythm-locked.
     */
    RhythmReqBean rhythmBean;


    /**
     * Epids of devices already in the scene; such rows render as added, cannot be toggled and are
     * skipped by a device header's select-all.
     */
    List<String> selectedEpidList = new ArrayList<>();

    /**
     * Scenes already in the scene, each keyed as epid + "_" + val, e.g. epid "A" with val "3"
     * gives "A_3".
     */
    List<String> selectedSceneList = new ArrayList<>();


    /**
     * Filter options for the popup: "0" for all rows, "01" for scenes, "485" for type 5 rows, and
     * otherwise raw etype strings; filled by initDeviceList.
     */
    List<String> mTypes = new ArrayList<>();

    /**
     * Built in initRecyclerView; kept so a header click can ask it to redraw that header.
     */
    PowerfulStickyDecoration decoration;

    RelativeLayout rlEtype;

    TextView tvEtype;

    /**
     * Last option picked in the popup; updateAdapter is driven by its argument, not by this field.
     */
    String currentEtype;

    ImageView ivEtype;
    /**
     * The type popup, kept so a second tap while it is showing does nothing.
     */
    QuickPopupWindow qpw;

    /**
     * Request code for the device detail screen opened from the rhythm dialog; onActivityResult
     * reacts only to this code.
     */
    private final static int REQUEST_CODE_RHYTHM = 0x1001;
    /**
     * Argument keys under which the building constructor saves its inputs, read back by initParams
     * when the fragment comes through the empty constructor.
     */
    private static final String KEY_GW = "key_gw";
    private static final String KEY_FLOOR_BEAN = "key_floor_bean";
    private static final String KEY_SCENE_BEAN = "key_scene_bean";
    private static final String KEY_SELECTED_LIST = "key_selected_list";
    private static final String KEY_SELECTED_SCENE_LIST = "key_selected_scene_list";

    /**
     * For the system, which recreates the fragment after a rotation or process death; initParams
     * then builds its list again from the arguments.
     */
    public AddSceneDeviceFragment() {
    }


    /**
     * Builds the whole candidate list at creation time, so the floor's zones and the IndexUtil
     * lookups must already be ready. The arguments are saved first so that a recreated instance
     * can repeat this work. Within each permitted zone, devices are added first, then area scenes,
     * then DALI scenes; zones without permission add nothing. floorBean and mqttSceneAddBean must
     * be non-null, as both are dereferenced without checks.
     */
    public AddSceneDeviceFragment(String gw, FloorBean floorBean, MqttSceneAddBean mqttSceneAddBean, List<String> selectedEpidList, List<String> selectedSceneList) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GW, gw);
        bundle.putSerializable(KEY_FLOOR_BEAN, floorBean);
        bundle.putSerializable(KEY_SCENE_BEAN, mqttSceneAddBean);
        bundle.putSerializable(KEY_SELECTED_LIST, (Serializable) selectedEpidList);
        bundle.putSerializable(KEY_SELECTED_SCENE_LIST, (Serializable) selectedSceneList);
        setArguments(bundle);
        this.mqttSceneAddBean = mqttSceneAddBean;
        this.selectedEpidList = selectedEpidList;
        this.selectedSceneList = selectedSceneList;
        // When this ends up true, the device condition below fails for every device, so only
        // scenes are listed.
        boolean isAudioDevice = false;
        //判断当前设备是否是音频设备
        String parentEpid = IndexUtil.getEpidFindParentEpid(mqttSceneAddBean.getEpid());
        // A scene with no parent epid, or whose parent device is not found, keeps the flag false.
        if (!StringUtils.isEmpty(parentEpid)) { //是音频的通道
            DeviceViewBean parentDevice = IndexUtil.getDeviceByEpid(parentEpid);
            if (parentDevice != null && "0x010C8704".equals(parentDevice.getModel())) {
                isAudioDevice = true;
            }
        }
        // The zone list is read as given; an empty list leaves dataList empty, and only the "0"
        // option is offered later.
        List<ZoneBean> zoneList = floorBean.getmZoneList();
        int size = zoneList.size();
        this.gw = gw;
        for (int i = 0; i < size; i++) {
            ZoneBean zoneBean = zoneList.get(i);
            if (zoneBean.isHasPermission()) {
                List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByZoneId(zoneBean.getId());
                List<ScenePageBean> listTmp = new ArrayList<>();
                int deviceSize = deviceList.size();
                for (int j = 0; j < deviceSize; j++) {
                    DeviceViewBean deviceViewBean = deviceList.get(j);
                    // Clearing both flags here keeps earlier selection or select-all state on
                    // these beans out of the new list.
                    deviceViewBean.setSelectAll(false);
                    deviceViewBean.setSelected(false);
                    //过滤掉指定的设备
                    if (CommonToolUtils.showDevice(mActivity,deviceViewBean.getEpid()) && !isAudioDevice) {
                        ScenePageBean scenePageBean;
                        // etype is parsed as hexadecimal and ctype as decimal, so the ctype string
                        // "20" is the one that equals 0x14 below; a non-numeric value throws
                        // NumberFormatException and aborts the whole build.
                        int realType = Integer.parseInt(deviceViewBean.getEtype(), 16);
                        int ctype = Integer.parseInt(deviceViewBean.getCtype());
                        // Only etypes 0x0E, 0x02, 0x03, 0x04, 0x15, 0x05, 0x06, 0x20, 0x07, 0x08,
                        // 0x09 and 0x17 are considered.
                        if (realType == 0x0E || realType == 0x02 || realType == 0x03 || realType == 0x04 ||
                                realType == 0x15 || realType == 0x05 || realType == 0x06
                                || realType == 0x20 || realType == 0x07 || realType == 0x08 || realType == 0x09
                                || realType == 0x17) {
                            //过滤语音助手
                            if (realType == 0x04 && "0x01048601".equals(deviceViewBean.getModel())) {
                                continue;
                            }

                            // Devices of etype 0x0E or 0x04 with ctype 20 and control type "10"
                            // become type 5 without the gw comparison or the group flag override.
                            if ((realType == 0x0E || realType == 0x04) && ctype == 0x14 && "10".equals(deviceViewBean.getCtrlType())) {
                                scenePageBean = new ScenePageBean();
                                scenePageBean.setSceneType(5);
                                scenePageBean.setObject(deviceViewBean);
                                listTmp.add(scenePageBean);
                                continue;
                            }
                            // These etypes become type 5 and skip both the gw comparison and the
                            // group flag override, so they are later offered only under the "485"
                            // filter.
                            if (realType == 0x15 || realType == 0x05 || realType == 0x06
                                    || realType == 0x07 || realType == 0x08 || realType == 0x09
                                    || realType == 0x17) {
                                scenePageBean = new ScenePageBean();
                                scenePageBean.setSceneType(5);
                                scenePageBean.setObject(deviceViewBean);
                                //485第三方设备 区分
                                listTmp.add(scenePageBean);
                                continue;
                            }


                            // Only etypes 0x0E, 0x02, 0x03, 0x04 and 0x20 reach this point. A
                            // matching gw takes its type from the parent device; any other gw
                            // gives 4 or 6 below.
                            if (gw.equals(deviceViewBean.getGwMac())) {
                                scenePageBean = new ScenePageBean();
                                //过滤音频
                                DeviceViewBean deviceById = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid()));
                                if (deviceById != null) {
                                    if ("0x01FD8710".equals(deviceById.getModel()) || "0x01FD8711".equals(deviceById.getModel())) {
                                        continue;
                                    }
                                    if ("0x010C8704".equals(deviceById.getModel())) {
                                        scenePageBean.setSceneType(10);
                                    } else {
                                        scenePageBean.setSceneType(7);
                                    }
                                    scenePageBean.setObject(deviceViewBean);
                                } else {
                                    // Without a parent device, CommonToolUtils.isThirdDevice picks
                                    // type 5 and everything else gets type 7.
                                    if (CommonToolUtils.isThirdDevice(deviceViewBean)) {
                                        scenePageBean.setSceneType(5);
                                    } else {
                                        scenePageBean.setSceneType(7);
                                    }
                                    scenePageBean.setObject(deviceViewBean);
                                }
                                // A group flag other than "0", null included, replaces whatever
                                // type was chosen above with 4; such rows keep their
                                // DeviceViewBean but get the default link icon.
                                if (!"0".equals(deviceViewBean.getGroupFlag())) {
                                    scenePageBean.setSceneType(4);
                                }
                                listTmp.add(scenePageBean);
                            } else {
                                //如果不是当前网关的设备，标志不一样
                                scenePageBean = new ScenePageBean();
                                // Devices on another gw get 4 for groups and 6 otherwise; no
                                // parent device lookup happens on this path.
                                if (!"0".equals(deviceViewBean.getGroupFlag())) {
                                    scenePageBean.setSceneType(4);
                                } else {
                                    scenePageBean.setSceneType(6);
                                }
                                scenePageBean.setObject(deviceViewBean);
                                listTmp.add(scenePageBean);
                            }
                        }
                    }
                }

                //区域场景
                List<DeviceIBean> dali = IndexUtil.getAreaSceneList(floorBean.getId() + "_" + zoneBean.getId());

                // Area scenes are looked up by floor id and zone id joined with "_", e.g. floor 2
                // and zone 5 give "2_5", and always get type 1.
                for (int k = 0; k < dali.size(); k++) {
                    ScenePageBean scenePageBean = new ScenePageBean();
                    scenePageBean.setSceneType(1);
                    scenePageBean.setObject(dali.get(k));
                    listTmp.add(scenePageBean);
                }

                //区域Dali场景
                List<DeviceIBean> area = IndexUtil.getAreaDaliSceneList(floorBean.getId() + "_" + zoneBean.getId());

                // DALI scenes for the same key get type 2 when the device behind the scene's epid
                // reports the same gw, and type 1 when that device is missing or reports another.
                for (int k = 0; k < area.size(); k++) {
                    ScenePageBean scenePageBean = new ScenePageBean();
                    DeviceIBean deviceIBean = area.get(k);
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                    scenePageBean.setObject(deviceIBean);
                    if (deviceViewBean != null && gw.equals(deviceViewBean.getGwMac())) {
                        scenePageBean.setSceneType(2);
                    } else {
                        scenePageBean.setSceneType(1);
                    }
                    scenePageBean.setObject(area.get(k));
                    listTmp.add(scenePageBean);
                }
                // Rows are appended zone by zone and the whole list is sorted again after each
                // zone, so the final order comes from the last pass.
                dataList.addAll(listTmp);
                //排序
                Collections.sort(dataList, new Comparator<ScenePageBean>() {
                    @Override
                    public int compare(ScenePageBean o1, ScenePageBean o2) {
                        // Rows of any type outside both groups keep zone id 0; zone ids must be
                        // decimal strings or parseInt throws.
                        int zoneId1 = 0;
                        int zoneId2 = 0;
                        if (o1.getSceneType() == 7 || o1.getSceneType() == 6 || o1.getSceneType() == 5 || o1.getSceneType() == 9 || o1.getSceneType() == 10 || o1.getSceneType() == 4) {
                            DeviceViewBean d1 = (DeviceViewBean) o1.getObject();
                            zoneId1 = Integer.parseInt(d1.getZoneId());
                        } else if (o1.getSceneType() == 1 || o1.getSceneType() == 2 || o1.getSceneType() == 3) {
                            DeviceIBean d = (DeviceIBean) o1.getObject();
                            zoneId1 = Integer.parseInt(d.getZoneId());
                        }

                        if (o2.getSceneType() == 7 || o2.getSceneType() == 6 || o2.getSceneType() == 5 || o2.getSceneType() == 9 || o2.getSceneType() == 10|| o2.getSceneType() == 4) {
                            DeviceViewBean d2 = (DeviceViewBean) o2.getObject();
                            zoneId2 = Integer.parseInt(d2.getZoneId());
                        } else if (o2.getSceneType() == 1 || o2.getSceneType() == 2 || o2.getSceneType() == 3) {
                            DeviceIBean d = (DeviceIBean) o2.getObject();
                            zoneId2 = Integer.parseInt(d.getZoneId());
                        }

                        // Within one zone, a higher scene type sorts first, e.g. a type 7 device
                        // before a type 1 scene (1 - 7 is negative from o2's side, so o1 goes
                        // after).
                        if (zoneId1 == zoneId2) {
                            return o2.getSceneType() - o1.getSceneType();
                        } else {
                            // Across zones, a row whose partner lies in the edited scene's
                            // area-index zone goes after that partner, pulling that zone upward;
                            // otherwise zones run by descending id. Example with area index 5: o1
                            // in zone 3 and o2 in zone 5 return 1, so zone 5 comes first, and
                            // zones 7 and 3 order as 7 then 3.
                            if (zoneId2 == Integer.parseInt(mqttSceneAddBean.getAreaIndex())) {
                                return 1;
                            }
                            return zoneId2 - zoneId1;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        // Recreated by the system through the empty constructor: the list is built again from
        // the arguments that the other constructor kept.
        if (mqttSceneAddBean == null) {
            AddSceneDeviceFragment built = new AddSceneDeviceFragment(arguments.getString(KEY_GW), (FloorBean) arguments.getSerializable(KEY_FLOOR_BEAN),
                    (MqttSceneAddBean) arguments.getSerializable(KEY_SCENE_BEAN), (List<String>) arguments.getSerializable(KEY_SELECTED_LIST),
                    (List<String>) arguments.getSerializable(KEY_SELECTED_SCENE_LIST));
            // Only these five fields carry the built state over; the throwaway instance is not
            // used after this.
            gw = built.gw;
            mqttSceneAddBean = built.mqttSceneAddBean;
            selectedEpidList = built.selectedEpidList;
            selectedSceneList = built.selectedSceneList;
            dataList = built.dataList;
        }
    }

    @Override
    public int getLayoutResourceId() {
        // Layout providing the list and the type filter row that initView looks up.
        return R.layout.fragment_checkbox_device;
    }

    @Override
    public void initView(View parentView) {
        recyclerView = findView(R.id.recyclerView);

        rlEtype = findView(R.id.rl_device_type);
        // The type filter row is shown and uses this fragment as its click listener, so its taps
        // reach viewClickEvent.
        rlEtype.setVisibility(View.VISIBLE);
        rlEtype.setOnClickListener(this);

        tvEtype = findView(R.id.tv_device_type);
        ivEtype = findView(R.id.iv_device_type);
    }

    @Override
    public void initData() {
        // Two steps go to the base class helper: handleData resets flags on every bean in
        // dataList, and handleView builds the type options, the filter and the list from them. Any
        // selection made before a rerun of initData is cleared.
        this.handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Fetched from StoreAppMember each time and dereferenced for every device row, so
                // it must be non-null whenever any device is listed.
                rhythmBean = StoreAppMember.getInstance().getRhythmBean();
                for (int i = 0; i < dataList.size(); i++) {
                    ScenePageBean scenePageBean = dataList.get(i);
                    if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 5 || scenePageBean.getSceneType() == 9 || scenePageBean.getSceneType() == 10 || scenePageBean.getSceneType() == 4) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                        if (deviceViewBean != null) {
                            // Only rhythm type "1" locks devices, and then only those whose epid
                            // is in getLightEpids; every other device is set to "0", which clears
                            // an older lock.
                            if ("1".equals(rhythmBean.getType())) {
                                //如果在灯光类别中 ,是禁止选中的
                                if (rhythmBean.getLightEpids().contains(deviceViewBean.getEpid())) {
                                    deviceViewBean.setRhythmType("1");
                                } else {
                                    deviceViewBean.setRhythmType("0");
                                }
                            } else {
                                deviceViewBean.setRhythmType("0");
                            }
                            // Every device row starts unchecked, whatever state it had before.
                            deviceViewBean.setSelected(false);
                        }
                    } else if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        // Scene rows are only unchecked here; their select-all flags are left as
                        // they are.
                        deviceIBean.setSelected(false);
                    }
                }
            }

            @Override
            public void handleView() {
                initDeviceList();
                initRecyclerView();
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        // Only the type filter row is handled; other clicks fall through.
        switch (v.getId()) {
            case R.id.rl_device_type:
                //过滤
                showEtypePopupWindow();
                break;
        }
    }

    /**
     * Wires the sticky zone headers, the row click rules and the adapter. It is called from
     * initData's view step after initDeviceList has filled mDeviceFilter, so the adapter starts
     * with the "0" filter applied.
     */
    private void initRecyclerView() {
        mLoaded = true;
        final PowerGroupListener listener = new PowerGroupListener() {
            @Override
            public String getGroupName(int position) {
                // Positions past the filtered list and rows of other types yield null; rows that
                // return the same zone name fall under one header.
                if (mDeviceFilter.size() > position) {
                    ScenePageBean scenePageBean = mDeviceFilter.get(position);
                    if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 5 || scenePageBean.getSceneType() == 9 || scenePageBean.getSceneType() == 10|| scenePageBean.getSceneType() == 4) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                        return deviceViewBean.getZoneName();
                    } else if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        return deviceIBean.getZoneName();
                    }
                }

                return null;
            }

            @Override
            public View getGroupView(int position) {
                if (mDeviceFilter.size() > position) {
                    ScenePageBean scenePageBean = mDeviceFilter.get(position);
                    // A new header view is inflated on every call and filled from the row at that
                    // position; its checkbox shows that row bean's own select-all flag, so the
                    // flag lives on a row rather than on the zone.
                    View view = getLayoutInflater().inflate(R.layout.item_add_scene_device_sticky, null, false);
                    if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 5 || scenePageBean.getSceneType() == 9 || scenePageBean.getSceneType() == 10 || scenePageBean.getSceneType() == 4) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                        TextView tv = view.findViewById(R.id.tv);
                        tv.setText(deviceViewBean.getZoneName());
                        ImageView ivAll = view.findViewById(R.id.iv_all);
                        ivAll.setImageResource(deviceViewBean.isSelectAll() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);
                    } else if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                        DeviceIBean deviceViewBean = (DeviceIBean) scenePageBean.getObject();
                        TextView tv = view.findViewById(R.id.tv);
                        tv.setText(deviceViewBean.getZoneName());
                        ImageView ivAll = view.findViewById(R.id.iv_all);
                        ivAll.setImageResource(deviceViewBean.isSelectAll() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);
                    }
                    return view;
                }
                return null;
            }
        };

        // The header height of 46 dp is converted to pixels with DipUtil, and no header rows
        // precede the first item.
        decoration = PowerfulStickyDecoration.Builder
                .init(listener)
                .setGroupHeight(DipUtil.dip2px(mActivity, 46))
                .setGroupBackground(Color.BLACK)
                .setDivideColor(Color.TRANSPARENT)
                .setHeaderCount(0)
                .setOnClickListener(new OnGroupClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        // Only taps on the header checkbox act; the toggled flag is stored on the
                        // row at this position and then copied to matching rows.
                        if (id == R.id.iv_all) {
                            ScenePageBean scenePageBean = mDeviceFilter.get(position);
                            View root = listener.getGroupView(position);
                            if (root != null) {
                                if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 5 || scenePageBean.getSceneType() == 9 || scenePageBean.getSceneType() == 10|| scenePageBean.getSceneType() == 4) {
                                    DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                                    deviceViewBean.setSelectAll(!deviceViewBean.isSelectAll());
                                    // Devices in the same zone take the new flag only when their
                                    // status is not "1", they are not in selectedEpidList and they
                                    // are not rhythm-locked; skipped devices keep their previous
                                    // selection.
                                    for (int i = 0; i < mDeviceFilter.size(); i++) {
                                        if (mDeviceFilter.get(i).getSceneType() == 7 || mDeviceFilter.get(i).getSceneType() == 6 || mDeviceFilter.get(i).getSceneType() == 5 || mDeviceFilter.get(i).getSceneType() == 9 || mDeviceFilter.get(i).getSceneType() == 10|| mDeviceFilter.get(i).getSceneType() == 4) {
                                            DeviceViewBean target = (DeviceViewBean) mDeviceFilter.get(i).getObject();
                                            if (target.getZoneId().equals(deviceViewBean.getZoneId())) {
                                                if (!"1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(target.getEpid()))) {
                                                    //过滤已经选中的
                                                    if (!selectedEpidList.contains(target.getEpid())) {
                                                        if (!"1".equals(target.getRhythmType())) {
                                                            ((DeviceViewBean) mDeviceFilter.get(i).getObject()).setSelected(deviceViewBean.isSelectAll());
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (mDeviceFilter.get(i).getSceneType() == 1 || mDeviceFilter.get(i).getSceneType() == 2 || mDeviceFilter.get(i).getSceneType() == 3) {
                                            DeviceIBean deviceIBean = (DeviceIBean) mDeviceFilter.get(i).getObject();
                                            // A scene is skipped only when both its epid and its
                                            // val equal the edited scene's, so the scene never
                                            // selects itself; other scenes in the same zone follow
                                            // the flag.
                                            if ((!deviceIBean.getEpid().equals(mqttSceneAddBean.getEpid()) || !deviceIBean.getVal().equals(mqttSceneAddBean.getVal()))) {

                                                if (deviceIBean.getZoneId().equals(deviceViewBean.getZoneId())) {
                                                    ((DeviceIBean) mDeviceFilter.get(i).getObject()).setSelected(deviceViewBean.isSelectAll());
                                                }
                                            }
                                        }
                                    }
                                } else if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                                    // The same sweep starts from a scene header, and matching rows
                                    // are found by the scene's zone id.
                                    DeviceIBean deviceViewBean = (DeviceIBean) scenePageBean.getObject();
                                    deviceViewBean.setSelectAll(!deviceViewBean.isSelectAll());
                                    for (int i = 0; i < mDeviceFilter.size(); i++) {
                                        if (mDeviceFilter.get(i).getSceneType() == 7 || mDeviceFilter.get(i).getSceneType() == 6 || mDeviceFilter.get(i).getSceneType() == 5 || mDeviceFilter.get(i).getSceneType() == 9 || mDeviceFilter.get(i).getSceneType() == 10|| mDeviceFilter.get(i).getSceneType() == 4) {
                                            DeviceViewBean target = (DeviceViewBean) mDeviceFilter.get(i).getObject();
                                            if (target.getZoneId().equals(deviceViewBean.getZoneId()) && !"1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid()))) {
                                                ((DeviceViewBean) mDeviceFilter.get(i).getObject()).setSelected(deviceViewBean.isSelectAll());
                                            }
                                        } else if (mDeviceFilter.get(i).getSceneType() == 1 || mDeviceFilter.get(i).getSceneType() == 2 || mDeviceFilter.get(i).getSceneType() == 3) {
                                            DeviceIBean deviceIBean = (DeviceIBean) mDeviceFilter.get(i).getObject();
                                            if ((!deviceIBean.getEpid().equals(mqttSceneAddBean.getEpid()) || !deviceIBean.getVal().equals(mqttSceneAddBean.getVal()))) {

                                                if (deviceIBean.getZoneId().equals(deviceViewBean.getZoneId())) {
                                                    ((DeviceIBean) mDeviceFilter.get(i).getObject()).setSelected(deviceViewBean.isSelectAll());
                                                }
                                            }
                                        }
                                    }

                                }
                                // Rows are rebound, then the header is redrawn from a freshly
                                // built view so its checkbox shows the new flag.
                                mAdapter.notifyDataSetChanged();
                                decoration.notifyRedraw(recyclerView, listener.getGroupView(position), position);
                            }
                        }
                    }
                }).build();


        mAdapter = new QuickAdapter();
        // Positions index the adapter's data, which is mDeviceFilter, so they match the current
        // filter and not dataList.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int i) {
                //点击选中状态
                ScenePageBean scenePageBean = (ScenePageBean) adapter.getData().get(i);
                // Device checks run in order: status "1" (offline), already added, then
                // rhythm-locked; only a device that passes all three is toggled.
                if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 5 || scenePageBean.getSceneType() == 9 || scenePageBean.getSceneType() == 10|| scenePageBean.getSceneType() == 4) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                    //如果离线
                    if ("1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid()))) {
                        BdToastUtil.show("设备已离线，无法添加");
                    } else if (selectedEpidList.contains(deviceViewBean.getEpid())) {
                        BdToastUtil.show("该设备已经添加了");
                    }
                    //设备为节律模式
                    else if ("1".equals(deviceViewBean.getRhythmType())) {
                        // Confirming opens the device detail screen for result, with this device's
                        // epid; onActivityResult then rebinds the rows.
                        BdDialogUtil.textDialogBlack(mActivity, "该设备在节律模式，无法添加。是否去关闭节律模式？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //跳转到设备详情
                                BdDialogUtil.cancel();
                                Bundle bundle = new Bundle();
                                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                                startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_RHYTHM);
                            }
                        });
                    } else {
                        // Only this row is rebound; the header's select-all flag is not updated,
                        // so header and rows can show different states.
                        deviceViewBean.setSelected(!deviceViewBean.isSelected());
                        adapter.notifyItemChanged(i);
                    }
                } else if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                    DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                    // The edited scene itself (same epid and val) and scenes already keyed in
                    // selectedSceneList cannot be toggled; the first check wins when both apply.
                    if ((deviceIBean.getEpid().equals(mqttSceneAddBean.getEpid()) && deviceIBean.getVal().equals(mqttSceneAddBean.getVal()))) {
                        BdToastUtil.show("无法联动场景自己");
                    } else if (selectedSceneList.contains(deviceIBean.getEpid() + "_" + deviceIBean.getVal())) {
                        BdToastUtil.show("该场景已经添加了");
                    } else {
                        deviceIBean.setSelected(!deviceIBean.isSelected());
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(decoration);
        // Interception follows a GestureDetector that uses the default SimpleOnGestureListener,
        // and onTouchEvent is empty. Change animations are turned off next, so notifyItemChanged
        // rebinds a row in place without a crossfade.
        final GestureDetector mDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return mDetector.onTouchEvent(e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Collects the filter options from dataList in first-seen order, then puts "0" first and shows
     * all rows. Example: rows of type 7 with etype "0E", then type 1, then type 5 give ["0", "0E",
     * "01", "485"].
     */
    private void initDeviceList() {
        mTypes.clear();
        for (int i = 0; i < dataList.size(); i++) {
            ScenePageBean scenePageBean = dataList.get(i);
            if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                if (!mTypes.contains("01")) {
                    mTypes.add("01");
                }
            } else if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 9 || scenePageBean.getSceneType() == 10 || scenePageBean.getSceneType() == 4) {
                DeviceViewBean deviceBean = (DeviceViewBean) scenePageBean.getObject();
                if (!mTypes.contains(deviceBean.getEtype())) {
                    mTypes.add(deviceBean.getEtype());
                }
            } else if (scenePageBean.getSceneType() == 5) {
                if (!mTypes.contains("485")) {
                    mTypes.add("485");
                }
            }
        }
        // "0" is already present only if some device's etype is exactly "0"; otherwise it is
        // inserted at the head as the all-rows option.
        if (!mTypes.contains("0")) {
            mTypes.add(0, "0");
        }

        // On the first run mAdapter does not exist yet, so updateAdapter skips the notify and
        // QuickAdapter later starts from the filled list.
        updateAdapter("0");
    }



    /**
     * Refills mDeviceFilter in place from dataList for one option: "0" keeps all rows, "01" the
     * scene types 1 to 3, "485" type 5, and any other value the device rows of types 4, 6, 7, 9
     * and 10 whose etype equals it.
     */
    private void updateAdapter(String etype) {
        mDeviceFilter.clear();
        if ("0".equals(etype)) {
            mDeviceFilter.addAll(dataList);
        } else {
//            Etype_01:表示情景列表
//            Etype_485:表示第三方设备
            if ("01".equals(etype)) {
                for (int i = 0; i < dataList.size(); i++) {
                    ScenePageBean scenePageBean = dataList.get(i);
                    if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                        mDeviceFilter.add(scenePageBean);
                    }
                }
            } else if ("485".equals(etype)) {
                for (int i = 0; i < dataList.size(); i++) {
                    ScenePageBean scenePageBean = dataList.get(i);
                    if (scenePageBean.getSceneType() == 5) {
                        mDeviceFilter.add(scenePageBean);
                    }
                }
            } else {
                for (int i = 0; i < dataList.size(); i++) {
                    ScenePageBean scenePageBean = dataList.get(i);
                    if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 9 || scenePageBean.getSceneType() == 10|| scenePageBean.getSceneType() == 4) {
                        DeviceViewBean deviceBean = (DeviceViewBean) scenePageBean.getObject();
                        // An empty or null etype matches every such device row; "0E", for example,
                        // keeps only devices whose etype string is exactly "0E".
                        if (StringUtils.isEmpty(etype) || deviceBean.getEtype().equals(etype)) {
                            mDeviceFilter.add(scenePageBean);
                        }
                    }
                }
            }
        }
        // Null only before initRecyclerView has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * A fresh popup and option list are built on each open from the current mTypes; a tap on an
     * option sets the label, refilters the list and closes the popup.
     */
    private void showEtypePopupWindow() {
        // A second tap while the popup is open does nothing.
        if (qpw != null && qpw.isShowing()) {
            return;
        }
        View contentView = LayoutInflater
                .from(mActivity)
                .inflate(R.layout.pop_black_left_arrow, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        EtypeAdapter adapter = new EtypeAdapter(R.layout.item_main_page_add, mTypes);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine rvDivider = new RecyclerViewItemLine(mActivity, LinearLayoutManager.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_grey);
        if (dividerDrawable != null) {
            rvDivider.setDrawable(dividerDrawable);
        }
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(rvDivider);
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The chosen option becomes the filter label, using the same mapping as
                // EtypeAdapter, and is passed to updateAdapter.
                currentEtype = (String) adapter.getItem(position);
                if ("0".equals(currentEtype)) {
                    tvEtype.setText("全部设备");
                } else if ("485".equals(currentEtype)) {
                    tvEtype.setText("第三方设备");
                } else {
                    tvEtype.setText(CommonToolUtils.getDeviceTypeNameByEtype(currentEtype));
                }
                updateAdapter(currentEtype);
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow
                .Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // The arrow flips up while the popup is open and back down when it is dismissed.
        qpw.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ivEtype.setImageResource(R.mipmap.icon_scene_add_down);
                    }
                }
        );
        ivEtype.setImageResource(R.mipmap.icon_scene_add_up);
        // Anchored below the arrow icon and shifted 100 pixels to the left.
        qpw.showAsDropDown(ivEtype, -100, 0);
    }


    /**
     * Binds the rows of mDeviceFilter to item_add_scene_device; the label, checkbox and fading
     * depend on the row's type and state, and a second pass sets the small icon.
     */
    class QuickAdapter extends BaseQuickAdapter<ScenePageBean, BaseViewHolder> {


        public QuickAdapter() {
            super(R.layout.item_add_scene_device, mDeviceFilter);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, final ScenePageBean item) {
            if (item.getSceneType() == 7 || item.getSceneType() == 6 || item.getSceneType() == 5 || item.getSceneType() == 9 || item.getSceneType() == 10|| item.getSceneType() == 4) {
                final DeviceViewBean deviceViewBean = (DeviceViewBean) item.getObject();
                // Parsed as hexadecimal, as in the constructor. 0x0E icons come from an asset
                // keyed by etype and ctype joined with AppConfig.SEPARATOR_UNDERLINE.
                int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                if (etype == 0x0E) {
                    String deviceIcon = CommonToolUtils.deviceIconMap_white.get(deviceViewBean.getEtype() + AppConfig.SEPARATOR_UNDERLINE + deviceViewBean.getCtype());
                    GlideUtil.loadImageFromAssert(getContext(), deviceIcon, (ImageView) helper.getView(R.id.iv));
                } else if (etype == 0x02) {
                    helper.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath());

                } else if ("0x010A8601".equals(deviceViewBean.getModel())) {
                    helper.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath());
                } else if (etype == 0x03 && !"0x01038601".equals(deviceViewBean.getModel())) {
                    helper.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath());
                } else {
                    String deviceIcon = CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel());
                    GlideUtil.loadImageFromAssert(getContext(), deviceIcon, (ImageView) helper.getView(R.id.iv));
                }
                // Only status "0" gives a usable row; any other status, null included, renders as
                // offline with a forbidden checkbox, and among online rows already-added outranks
                // rhythm-locked.
                if ("0".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid()))) {
                    if (selectedEpidList.contains(deviceViewBean.getEpid())) {
                        helper.setText(R.id.tv, deviceViewBean.getName() + " [已添加]");
                        helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
                        helper.getView(R.id.tv).setAlpha(0.5f);
                        helper.getView(R.id.iv).setAlpha(0.5f);
                    } else {
                        if ("1".equals(deviceViewBean.getRhythmType())) {
                            helper.setText(R.id.tv, deviceViewBean.getName() + " [节律模式]");
                            helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
                            helper.getView(R.id.tv).setAlpha(0.5f);
                            helper.getView(R.id.iv).setAlpha(0.5f);
                        } else {
                            helper.setText(R.id.tv, deviceViewBean.getName());
                            helper.setImageResource(R.id.iv_selected, deviceViewBean.isSelected() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);
                            helper.getView(R.id.tv).setAlpha(1f);
                            helper.getView(R.id.iv).setAlpha(1f);
                        }
                    }
                } else {
                    helper.setText(R.id.tv, deviceViewBean.getName() + " [已离线]");
                    helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
                    helper.getView(R.id.tv).setAlpha(0.5f);
                    helper.getView(R.id.iv).setAlpha(0.5f);
                }
            } else if (item.getSceneType() == 1 || item.getSceneType() == 2 || item.getSceneType() == 3) {
                DeviceIBean deviceIBean = (DeviceIBean) item.getObject();
                helper.setImageResource(R.id.iv, R.mipmap.ic_scene);
                if (selectedSceneList.contains(deviceIBean.getEpid() + "_" + deviceIBean.getVal())) {
                    helper.setText(R.id.tv, deviceIBean.getName() + " [已添加]");
                    helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
                    helper.getView(R.id.tv).setAlpha(0.5f);
                    helper.getView(R.id.iv).setAlpha(0.5f);
                } else {
                    helper.setImageResource(R.id.iv_selected, deviceIBean.isSelected() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);
                    helper.getView(R.id.tv).setAlpha(1f);
                    helper.getView(R.id.iv).setAlpha(1f);
                    helper.setText(R.id.tv, deviceIBean.getName());
                }
            }
            //设备分类情况
            switch (item.getSceneType()) {
                case 1:
                case 3:
                    DeviceIBean deviceIBean = (DeviceIBean) item.getObject();
                    if ((deviceIBean.getEpid().equals(mqttSceneAddBean.getEpid()) && deviceIBean.getVal().equals(mqttSceneAddBean.getVal()))) {
                        //过滤本身默认不可添加
                        helper.setText(R.id.tv, deviceIBean.getName() + " [场景自身]");
                        helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
                        helper.getView(R.id.tv).setAlpha(0.5f);
                        helper.getView(R.id.iv).setAlpha(0.5f);
                    } else if (!selectedSceneList.contains(deviceIBean.getEpid() + "_" + deviceIBean.getVal())) {
                        helper.setText(R.id.tv, deviceIBean.getName());
                        helper.setImageResource(R.id.iv_selected, deviceIBean.isSelected() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);
                        helper.getView(R.id.tv).setAlpha(1f);
                        helper.getView(R.id.iv).setAlpha(1f);
                    }
                    helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_link);
                    break;
                case 2:
                    //dali场景
                    helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_dali);
                    break;
                case 7:
                    DeviceViewBean deviceViewBean = (DeviceViewBean) item.getObject();
                    //控制通讯方式
                    if (deviceViewBean.getCtrlType().equals("10")) {
                        helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_ble);
                    } else {
                        helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_can);
                    }
                    break;
                // Types 4, 5, 6, 9 and 10 all get the link icon.
                default:
                    helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_link);
                    break;
            }
        }
    }


    /**
     * Renders the filter options: "0" and "485" get fixed labels, and other etype strings get
     * names from CommonToolUtils.
     */
    private class EtypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public EtypeAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
            if ("0".equals(item)) {
                helper.setText(R.id.tv, "全部设备");
            } else if ("485".equals(item)) {
                helper.setText(R.id.tv, "第三方设备");
            } else {
                helper.setText(R.id.tv, CommonToolUtils.getDeviceTypeNameByEtype(item));
            }
        }
    }

    /**
     * Returns the live list, not a copy, so the selection flags that this fragment sets on its
     * beans are visible to the caller.
     */
    public List<ScenePageBean> getDataList() {
        return dataList;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_RHYTHM){
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
