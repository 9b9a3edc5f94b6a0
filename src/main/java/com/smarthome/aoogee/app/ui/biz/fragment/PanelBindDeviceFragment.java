/*
 * Lists the devices on one floor so the user can pick one to bind, then returns the pick to the
 * host activity as its result. initParams reads the arguments. initData then fills dataList zone
 * by zone from IndexUtil, filtering by permission, etype, group and device type, with each zone's
 * online devices ahead of its offline ones. It then wires the RecyclerView with sticky zone
 * headers and a row click handler. A tap is refused for an offline device, can lead to the device
 * detail screen for a device in rhythm mode, can ask for a light-group command in a popup, or sets
 * RESULT_OK with the chosen DeviceViewBean and finishes the activity. dataList is the one list
 * shared by the adapter, the header callbacks and getDataList.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.PowerGroupListener;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.PowerfulStickyDecorationRecyclerView;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DipUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hosts the device picker. The host activity reads the choice in its own result handling, under
 * KEY_DEVICE_BEAN and, for light groups, "key_group_cmd".
 */
public class PanelBindDeviceFragment extends BaseSupportFragment {
    /**
     * Argument keys read in initParams. KEY_DEVICE_BEAN is also the extra name under which the
     * chosen device is returned.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_PARENT_DEVICE_BEAN = "key_parent_device_bean";
    public static final String KEY_ACTION_BEAN = "key_action_bean";
    public static final String KEY_GW_MAC = "key_gw_mac";
    public static final String KEY_ETYPE = "key_etype";
    public static final String KEY_SHOW_GROUP = "key_show_group";
    public static final String KEY_FLOOR_BEAN = "key_floor_bean";
    /**
     * Request code for the device detail screen opened from the rhythm-mode dialog;
     * onActivityResult matches on it to redraw the list.
     */
    private static final int REQUEST_CODE_RHYTHM = 0x1001;
    /**
     * Read from the arguments and only tested in the default etype branch of initFragment, where
     * both outcomes add the device the same way.
     */
    ActionBean actionBean;
    /**
     * Filled once by initFragment before the adapter is built. QuickAdapter is constructed with
     * this list, and the sticky header callbacks index into it by adapter position.
     */
    List<DeviceViewBean> dataList = new ArrayList<>();
    PowerfulStickyDecoration decoration;
    PowerfulStickyDecorationRecyclerView recyclerView;
    /**
     * gwMac is compared against each row's gateway to pick its flag icon. etype is a filter string
     * matched with contains, so one string can name several etypes. Both default to "" when the
     * argument is missing.
     */
    String gwMac, etype;
    /**
     * Taken from StoreAppMember in initFragment. When its type is "1", its light epid list decides
     * which devices are marked as being in rhythm mode.
     */
    RhythmReqBean rhythmBean;
    /**
     * When false, group devices are left out of the list. It defaults to true when the argument is
     * missing.
     */
    boolean showGroup;
    /**
     * The three light-group command choices offered in the popup; each entry's cmd is the value
     * returned as "key_group_cmd".
     */
    List<Ct10LightGroupBean> ct10DataList = new ArrayList<>();
    FloorBean floorBean;
    /**
     * The device already bound, if any. Its epid decides which row starts out checked.
     */
    DeviceViewBean currentDeviceViewBean;
    /**
     * The panel being bound to. Its zone decides the sort order, and its model decides whether
     * group devices ask for a group command.
     */
    DeviceViewBean parentDvb;



    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_checkbox_device;
    }

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        currentDeviceViewBean = (DeviceViewBean) args.getSerializable(KEY_DEVICE_BEAN);
        parentDvb = (DeviceViewBean) args.getSerializable(KEY_PARENT_DEVICE_BEAN);
        actionBean = (ActionBean) args.getSerializable(KEY_ACTION_BEAN);
        gwMac = args.getString(KEY_GW_MAC, "");
        etype = args.getString(KEY_ETYPE, "");
        showGroup = args.getBoolean(KEY_SHOW_GROUP, true);
        // Must not be null: initData reads its zone list directly. Kept in the arguments, so a
        // fragment the system recreates has it too.
        floorBean = (FloorBean) args.getSerializable(KEY_FLOOR_BEAN);
    }


    @Override
    public void initView(View view) {
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    public void initData() {
        // The order matters. initFragment must fill dataList before initRecyclerView builds the
        // adapter on it. The group options are only read later, when a row is tapped.
        initFragment(floorBean);
        initRecyclerView();
        initCt10GroupData();
    }

    @Override
    public void viewClickEvent(View v) {

    }


    /**
     * 初始化调光灯组 需要进行区别的数据类型
     */
    private void initCt10GroupData() {
        ct10DataList.clear();
        // The third value, "251" to "253", is the command sent back to the host; the first is an
        // id and the second the label shown in the popup.
        ct10DataList.add(new Ct10LightGroupBean("1", "开关灯组", "251"));
        ct10DataList.add(new Ct10LightGroupBean("2", "调光灯组", "252"));
        ct10DataList.add(new Ct10LightGroupBean("3", "色温灯组", "253"));
    }

    private void initFragment(FloorBean floorBean) {
        int zoneCount = floorBean.getmZoneList().size();
        // Read once per build. The loop below calls getType on it for every device, so a store
        // with no rhythm bean fails here.
        rhythmBean = StoreAppMember.getInstance().getRhythmBean();
        //遍历该楼层下的所有房间
        for (int j = 0; j < zoneCount; j++) {
            ZoneBean zoneBean = floorBean.getmZoneList().get(j);
            // Zones the user lacks permission for add neither rows nor headers.
            if (!zoneBean.isHasPermission()) {
                continue;
            }
            //该房间下的所有设备
            int zoneDeviceCount = zoneBean.getDeviceList().size();
            List<DeviceViewBean> devices = new ArrayList<>();
            List<DeviceViewBean> offlineDevices = new ArrayList<>();
            for (int i = 0; i < zoneDeviceCount; i++) {
                // The zone list holds only references, so each device is looked up again by epid.
                // Epids the index doesn't know are skipped.
                DeviceViewBean temp = IndexUtil.getDeviceByEpid(zoneBean.getDeviceList().get(i).getEpid());
                if (temp == null) continue;
                // Rhythm type is set to "1" only when the stored rhythm is of type "1" and lists
                // this epid; every other device gets "0". The click handler and the row label read
                // this flag.
                if ("1".equals(rhythmBean.getType())) {
                    if (rhythmBean.getLightEpids().contains(temp.getEpid())) {
                        temp.setRhythmType("1");
                    } else {
                        temp.setRhythmType("0");
                    }
                } else {
                    temp.setRhythmType("0");
                }
                // Clears any selection left on the bean, so only the current device can come out
                // checked.
                temp.setSelected(false);
                // The etype string is read as hexadecimal, so "0E" gives 14 and "20" gives 32. A
                // string that isn't hex throws NumberFormatException here.
                int etype = Integer.parseInt(temp.getEtype(), 16);
                // Three filters, all needed. CommonToolUtils must allow the device. The etype
                // filter must be empty or contain this etype as a substring. Group devices pass
                // only when showGroup is true.
                if (CommonToolUtils.showDevice(mActivity, temp.getEpid())
                        && (StringUtils.isEmpty(this.etype) || this.etype.contains(temp.getEtype()))
                        && (showGroup || !temp.isGroup())) {

                    // Devices of this one model are never listed and never marked selected.
                    if (!"0x010486EA".equals(temp.getModel())) {
                        // Types 0x02, 0x03 and 0x20 are listed whatever the filter says. Types
                        // 0x01, 0x12 and 0xFD are never listed. Any other type is listed only when
                        // the filter string names it.
                        switch (etype) {
                            case 0x02:
                            case 0x03:
                            case 0x20:
                                // "0" counts as online. Any other status, including an unknown
                                // one, puts the device in the offline list, which is placed after
                                // this zone's online devices.
                                if ("0".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(temp.getEpid()))) {
                                    devices.add(temp);
                                } else {
                                    offlineDevices.add(temp);
                                }
                                break;
                            case 0x01:
                            case 0x12:
                            case 0xFD:
                                // 这些类型不加入列表
                                break;
                            default:
                                // With an empty filter, contains is false for any non-empty etype,
                                // so default-type devices show up only when a filter naming them
                                // was passed in.
                                if (this.etype.contains(temp.getEtype())) {
                                    if (actionBean != null) {
                                        addDeviceToList(temp, devices, offlineDevices);
                                    } else {
                                        addDeviceToList(temp, devices, offlineDevices);
                                    }
                                }
                                break;
                        }

                        //如果当前灯存在，则设置它的选中状态
                        if (currentDeviceViewBean!=null&&!StringUtils.isEmpty(currentDeviceViewBean.getEpid())) {
                            if (currentDeviceViewBean.getEpid().equals(temp.getEpid())) {
                                temp.setSelected(true);
                            }
                        }

                    }

                }
            }
            // Online then offline, zone after zone. Both lists are rebuilt for each zone, so a
            // zone's rows stay together.
            dataList.addAll(devices);
            dataList.addAll(offlineDevices);
        }
        // Without a parent device the zone order from the floor bean is kept.
        if (parentDvb != null) {
            sortList(parentDvb.getZoneId());
        }
    }

    private void sortList(final String zoneId) {
        // Collections.sort is stable, so rows of one zone keep their online-before-offline order.
        // Example with parent zone 3 and zones 1, 3, 5: the parent's zone comes first, then the
        // rest by falling id, giving 3, 5, 1.
        Collections.sort(dataList, new Comparator<DeviceViewBean>() {
            @Override
            public int compare(DeviceViewBean o1, DeviceViewBean o2) {
                // Zone ids must be numeric strings; parseInt throws NumberFormatException
                // otherwise.
                int id1 = Integer.parseInt(o1.getZoneId());
                int id2 = Integer.parseInt(o2.getZoneId());
                if (id1 == id2) {
                    return 0;
                } else if (id2 == Integer.parseInt(zoneId)) {
                    return 1;
                } else if (id1 == Integer.parseInt(zoneId)) {
                    return -1;
                } else {
                    // Neither row is in the parent's zone, so the larger zone id comes first. With
                    // numeric ids from different zones this difference is never 0.
                    return id2 - id1;
                }
            }
        });
    }

    /**
     * Same online rule as the 0x02/0x03/0x20 case: status "0" goes to the online list, anything
     * else to the offline list.
     */
    private void addDeviceToList(DeviceViewBean temp, List<DeviceViewBean> devices, List<DeviceViewBean> offlineDevices) {
        if ("0".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(temp.getEpid()))) {
            devices.add(temp);
        } else {
            offlineDevices.add(temp);
        }
    }

    /**
     * Created in initRecyclerView. onActivityResult checks it for null because it doesn't exist
     * before initData runs.
     */
    public QuickAdapter mAdapter;

    private void initRecyclerView() {
        mLoaded = true;
        // The decoration draws a 46dp header whenever the zone name changes between rows. This
        // relies on the rows of one zone being next to each other in dataList.
        decoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        //获取组名，用于判断是否是同一组
                        if (dataList.size() > position) {
                            return dataList.get(position).getZoneName();
                        }
                        return null;
                    }

                    @Override
                    public View getGroupView(int position) {
                        //获取自定定义的组View
                        if (dataList.size() > position) {
                            // A header shows only the zone name. The select-all icon in the shared
                            // header layout is hidden because only one device can be picked.
                            View view = getLayoutInflater().inflate(R.layout.item_add_scene_device_sticky, null, false);
                            TextView textView = view.findViewById(R.id.tv);
                            textView.setText(dataList.get(position).getZoneName());
                            view.findViewById(R.id.iv_all).setVisibility(View.GONE);
                            return view;
                        } else {
                            return null;
                        }

                    }
                })
                .setGroupHeight(DipUtil.dip2px(mActivity, 46))
                .setGroupBackground(Color.BLACK)
                .setDivideColor(Color.TRANSPARENT)
                .setHeaderCount(0)
                .build();

        mAdapter = new QuickAdapter();
        // Both the whole row and its checkbox lead to the same handling below.
        mAdapter.addChildClickViewIds(R.id.item, R.id.iv_selected);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, int position) {
                // 判断是否离线  iv_selected
                final DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.item:
                    case R.id.iv_selected:
                        // Status "1" blocks the tap with a toast. Any other status goes on to the
                        // rhythm check.
                        if ("1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid()))) {
                            BdToastUtil.show("该设备已离线，请换个设备绑定");
                        } else if ("1".equals(deviceViewBean.getRhythmType())) {
                            BdDialogUtil.textDialogBlack(mActivity, "该设备在节律模式，无法添加。是否去关闭节律模式？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    Bundle bundle = new Bundle();
                                    // The detail activity reads the epid under this exact key
                                    // string.
                                    bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_RHYTHM);
                                }
                            });

                        } else {
                            // Only parents of these two models can bind a light group with a
                            // chosen group command; for any other parent, or no parent, the tap
                            // returns the device at once.
                            if (parentDvb != null && (parentDvb.getModel().equals("0x01128732") || parentDvb.getModel().equals("0x01128743"))) {
                                // Etype 2 group devices ask which group control to use. Other
                                // devices under these parents are returned directly.
                                if (Integer.parseInt(deviceViewBean.getEtype(), 16) == 2 && deviceViewBean.isGroup()) {
                                    // Kept in a field because showGroupType anchors its popup to
                                    // this dialog's view and the popup's item listener cancels it.
                                    myDialog = BdDialogUtil.selectorDialog(mActivity, "提示", "", "请选择组控功能", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the popup over the dialog. The chosen entry's
                                            // cmd travels back with the device, and both popup and
                                            // dialog are closed first.
                                            showGroupType(new OnItemClickListener() {
                                                @Override
                                                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                                                    qpw.dismiss();
                                                    myDialog.cancel();
                                                    final Ct10LightGroupBean bean = (Ct10LightGroupBean) adapter.getItem(position);
                                                    Intent intent = new Intent();
                                                    intent.putExtra(KEY_DEVICE_BEAN, deviceViewBean);
                                                    // One of "251", "252" or "253", from the entry the
                                                    // user tapped in ct10DataList.
                                                    intent.putExtra("key_group_cmd", bean.cmd);
                                                    if (getActivity() != null) {
                                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                                        getActivity().finish();
                                                    }
                                                }
                                            });
                                        }
                                    }, false, true);
                                    myDialog.show();
                                } else {
                                    // The bean is marked selected before being put into the
                                    // result, so the host receives it already marked.
                                    deviceViewBean.setSelected(true);
                                    Intent intent = new Intent();
                                    intent.putExtra(KEY_DEVICE_BEAN, deviceViewBean);
                                    if (getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                }

                            } else {
                                // Same result path as above: RESULT_OK with the device under
                                // KEY_DEVICE_BEAN, then the host activity finishes. Nothing is
                                // sent if the fragment is detached.
                                deviceViewBean.setSelected(true);
                                Intent intent = new Intent();
                                intent.putExtra(KEY_DEVICE_BEAN, deviceViewBean);
                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            }
                        }
                        break;
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Both are set during a tap and read in later callbacks, which is why they are fields and not
     * locals.
     */
    QuickPopupWindow qpw;
    MyDialog myDialog;


    /**
     * QuickPopupWindow 展示组控类型选项
     */
    final void showGroupType(OnItemClickListener onItemClickListener) {
        // A full-screen popup built from a list of ct10DataList labels. The caller passes the item
        // listener, which decides what a tap on an option does.
        View v = LayoutInflater.from(mActivity).inflate(R.layout.pop_black, null);
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        GroupTypeAdapter adapter = new GroupTypeAdapter(R.layout.item_text, ct10DataList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(onItemClickListener);
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(v)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .create();
        // myDialog must already be showing, since its view is the anchor; the only caller sets and
        // shows it before the popup can open.
        qpw.showAtLocation(myDialog.getView(), Gravity.END | Gravity.CENTER_VERTICAL, 0, 100);
    }

    /**
     * Returns the field itself, not a copy, the same list the adapter and headers read.
     */
    public List<DeviceViewBean> getDataList() {
        return dataList;
    }

    /**
     * Inner class, so it can read dataList and gwMac of the fragment.
     */
    public class QuickAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public QuickAdapter() {
            super(R.layout.item_panel_bind_device, dataList);
        }

        @Override
        protected void convert(BaseViewHolder holder, final DeviceViewBean item) {
            holder.setText(R.id.tv, item.getName());
            // Picks the icon source in order. Etype 0x0E looks up an asset by etype and ctype.
            // Etype 0x02 and one remote-control model use drawable resources. Etype 0x03 does the
            // same except for one model. Everything else loads an asset chosen by etype and model.
            int etype = Integer.parseInt(item.getEtype(), 16);
            if (etype == 0x0E) {
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.deviceIconMap_white.get(item.getEtype() + AppConfig.SEPARATOR_UNDERLINE + item.getCtype()), (ImageView) holder.getView(R.id.iv));

            } else if (etype == 0x02) {
                holder.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(item).getImgPath());

            } else if ("0x010A8601".equals(item.getModel())) {
                holder.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(item).getImgPath());

            } else if (etype == 0x03 && !"0x01038601".equals(item.getModel())) {
                holder.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(item).getImgPath());
            } else {
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.getEtype(), item.getModel()), (ImageView) holder.getView(R.id.iv));
            }

            // Only status "0" gets a live checkbox, showing the selected flag. Every other row is
            // dimmed to half opacity and given the forbidden icon.
            if ("0".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(item.getEpid()))) {
                holder.setText(R.id.tv, item.getName());
                holder.setImageResource(R.id.iv_selected, item.isSelected() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);
                holder.getView(R.id.tv).setAlpha(1f);
                holder.getView(R.id.iv).setAlpha(1f);

            } else {
                // The rhythm tag appears only on rows not reported as "0". An online device in
                // rhythm mode looks normal here but is still refused when tapped.
                if ("1".equals(item.getRhythmType())) {
                    holder.setText(R.id.tv, item.getName() + " [节律模式]");
                } else {
                    holder.setText(R.id.tv, item.getName() + " [已离线]");
                }

                holder.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
                holder.getView(R.id.tv).setAlpha(0.5f);
                holder.getView(R.id.iv).setAlpha(0.5f);
            }

            // A device on the same gateway as gwMac gets a flag from groupFlag ("1" or "2"), or
            // else from ctrlType ("10" or "11"). A device on another gateway always shows the link
            // icon.
            if (gwMac.equals(item.getGwMac())) {
                holder.setVisible(R.id.iv_group_flag,true);
                if ("1".equals(item.getGroupFlag())) {
                    holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag);
                } else if ("2".equals(item.getGroupFlag())) {
                    holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag_can);
                } else {
                    // getCtrlType must not be null for same-gateway devices that have no group
                    // flag.
                    if (item.getCtrlType().equals("10")) {
                        holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_ble);
                    } else if (item.getCtrlType().equals("11")) {
                        holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_can);
                    } else {
                        // Each branch sets the flag's visibility itself, because recycled rows
                        // keep whatever the previous item set.
                        holder.setGone(R.id.iv_group_flag,true);
                    }
                }
            } else {
                holder.setVisible(R.id.iv_group_flag,true);
                holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_link);
            }


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the detail screen only redraws rows; dataList and the rhythm flags set in
        // initFragment are not rebuilt.
        switch (requestCode) {
            case REQUEST_CODE_RHYTHM:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
        }
    }

    /**
     * One light-group option: id, the label shown in the popup, and the command returned to the
     * host.
     */
    class Ct10LightGroupBean {
        String id, text, cmd;

        public Ct10LightGroupBean(String id, String text, String cmd) {
            this.id = id;
            this.text = text;
            this.cmd = cmd;
        }
    }

    /**
     * Shows each option's label in the group-type popup; taps go to the listener passed to
     * showGroupType.
     */
    class GroupTypeAdapter extends BaseQuickAdapter<Ct10LightGroupBean, BaseViewHolder> {
        public GroupTypeAdapter(int layoutResId, @Nullable List<Ct10LightGroupBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, Ct10LightGroupBean ct10LightGroupBean) {
            holder.setText(R.id.tv, ct10LightGroupBean.text);
        }
    }
}
