/*
 * Shows one device group and lets the user rename it, move it to another floor and zone, edit its
 * members or dissolve it. The group bean and its members are resolved from epids in the launch
 * bundle, and initList builds the area choices and the candidate members. Edits to the name and
 * area stay on screen until Save sends them to the server and updates the IndexUtil indexes.
 * Dissolving sends one removal per member, counts replies that arrive as event 4402, and deletes
 * the group from the platform once every reply is in. A shared Handler runnable is re-armed for 5
 * seconds at each step; if it fires, it hides the loading dialog and refreshes the gateway XML.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.response.MqttBleGroupAddDevResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.data.DataHolder;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * description：群组详情
 */

public class UpdateDeviceGroupActivity extends BaseSupportActivity {

    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_DEVICE_LIST = "key_device_list";
    /**
     * Result code set just before finishing once the group has been deleted from the platform.
     */
    public static final int RESULT_DEL = 3;
    TextView tvName;
    TextView tvArea;
    ImageView ivArrow;
    TextView tvDelGroup;
    MyDialog myDialog;
    QuickPopupWindow areaPw;
    /**
     * Current group members; initParams fills it, and event 4403 replaces the whole list.
     */
    List<DeviceViewBean> mList = new ArrayList<>();
    DeviceViewBean mDeviceViewBean;
    /**
     * Devices that could become members: same etype as the group, groupFlag "0", collected by
     * initList.
     */
    List<DeviceViewBean> allDeviceList = new ArrayList<>();
    /**
     * Set to true when a new name is confirmed in the name dialog.
     */
    boolean isModify = false;
    /**
     * Dissolve progress: waitingCount is the member count when dissolving starts, and
     * completeCount counts 4402 replies.
     */
    int completeCount, waitingCount;
    /**
     * Epids whose removal has been sent but whose 4402 reply has not matched yet.
     */
    List<String> waitingList = new ArrayList<>();
    /**
     * Read by the event handler so that the platform delete happens only while dissolving.
     */
    boolean isDissolveGroup = false;

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        switch (event.getType()) {
            // Hides the loading dialog and re-arms the 5 s timeout; while dissolving, it goes
            // straight to the platform delete without waiting for the remaining member replies.
            case 16401:
                loadingDismiss();
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5 * 1000);

                if (isDissolveGroup) {
                    deleteDeviceFromPlatform(mDeviceViewBean.getEpid());
                }
                break;
            case 4402:
                MqttResponse mqttResponse = (MqttResponse) event.getContent();
                // Round-trips the generic param through JSON text so that it maps onto the typed
                // reply bean.
                MqttBleGroupAddDevResBean mqttBleGroupAddDevResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttBleGroupAddDevResBean.class);
                DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(mqttBleGroupAddDevResBean.getMemberEpid());
                // Only state "1" shows a failure toast naming the member; any other state shows
                // nothing.
                switch (mqttBleGroupAddDevResBean.getState()) {
                    case "1":
                        BdToastUtil.show(deviceByEpid.getName() + " 删除失败！");
                        break;
                }

                // A matching epid is dropped from waitingList, progress is shown and the timeout
                // restarts. The count shown is taken before the increment, so with 3 members the
                // first reply shows 0/3.
                for (int i = 0; i < waitingList.size(); i++) {
                    String s = waitingList.get(i);
                    if (s.equals(mqttBleGroupAddDevResBean.getMemberEpid())) {
                        waitingList.remove(s);
                        showLoading(String.format("已完成%s/%s", completeCount, waitingCount));
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 5 * 1000);
                    }
                }
                // Every 4402 reply is counted, including one whose epid was not in waitingList.
                completeCount++;
                // With 3 members, the third reply cancels the timeout and, while dissolving,
                // deletes the group. The nonzero check keeps an empty group from matching here;
                // dissolveGroup handles that case directly.
                if (waitingCount != 0 && completeCount == waitingCount) {

                    loadingDismiss();
                    mHandler.removeCallbacks(mRunnable);
                    if (isDissolveGroup) {
                        deleteDeviceFromPlatform(mDeviceViewBean.getEpid());
                    }
                }
                break;
            case 4403:

                // Replaces the members wholesale with the event content, so later edits and
                // dissolves use the new list.
                mList = (List<DeviceViewBean>) event.getContent();
                break;

        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // KEY_DEVICE_LIST holds member epids as strings; each one is resolved to a bean, and
        // unresolved epids are skipped.
        List list = (List) bundle.getSerializable(KEY_DEVICE_LIST);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid((String) list.get(i));
                if (deviceByEpid != null) {
                    mList.add(deviceByEpid);
                }
            }
        }
        // Without a resolvable group bean the screen cannot work, so it shows a toast and
        // finishes. initData also checks for null, because finish does not stop the lifecycle
        // calls that follow.
        mDeviceViewBean = IndexUtil.getDeviceByEpid(bundle.getString(KEY_DEVICE_BEAN));
        if (mDeviceViewBean == null) {
            BdToastUtil.show("未知数据");
            finish();
        }
    }

    @Override
    public void initView() {
        findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findView(R.id.tv_edit_group).setOnClickListener(this);
        tvName = findView(R.id.tv_device_name);
        tvName.setOnClickListener(this);
        tvArea = findView(R.id.tv_area_name);
        tvArea.setOnClickListener(this);
        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        tvDelGroup = findView(R.id.tv_del_group);
        tvDelGroup.setOnClickListener(this);
        findView(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void initData() {

        // A null group bean or null name data throws here, and the catch shows "-" as the area.
        try {
            String groupName = mDeviceViewBean.getName();

            tvName.setText(groupName);
            // Area label format "floor - zone", the same one used by the popup and after saving.
            String area = mDeviceViewBean.getFloorName() + " - " + mDeviceViewBean.getZoneName();
            tvArea.setText(area);


        } catch (NullPointerException e) {
            e.printStackTrace();
            String area = "-";
            tvArea.setText(area);
        }


        if (mDeviceViewBean == null) {
            delayFinish();
            return;
        }

        // initList dereferences mDeviceViewBean, so it runs only after the null check above.
        initList();

    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_device_name:
                showModifyDeviceNameWindow();

                break;
            case R.id.iv_arrow:
            case R.id.tv_area_name:
                showModifyDeviceAreaWindow();
                break;
            case R.id.tv_del_group:
                // Asks for confirmation before dissolving; the dialog is cancelled after
                // dissolveGroup starts.
                BdDialogUtil.textDialogBlack(mActivity, "提示", "确定解散群组吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dissolveGroup();
                        BdDialogUtil.cancel();
                    }
                });

                break;
            case R.id.tv_save:
                // 修改设备信息
                modifyDeviceInfo(mDeviceViewBean.getEpid(), mAreaBean.floorId, mAreaBean.areaId, tvName.getText().toString());
                break;
            case R.id.tv_edit_group:
                // mGroupList holds the current member epids, and devList holds the candidates that
                // pass every filter below.
                List<String> mGroupList = new ArrayList<>();
                List<String> devList = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++) {
                    DeviceViewBean deviceViewBean = mList.get(i);
                    mGroupList.add(deviceViewBean.getEpid());
                }
                for (int i = 0; i < allDeviceList.size(); i++) {
                    DeviceViewBean deviceBean = allDeviceList.get(i);
                    if (deviceBean == null) continue;
                    // A candidate must be ungrouped (groupFlag "0"), must not return "1" from the
                    // online/offline lookup, and must share the group's gateway MAC.
                    if (!"0".equals(deviceBean.getGroupFlag())) continue;
                    if ("1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceBean.getEpid()))) {
                        continue;
                    }
                    if (!mDeviceViewBean.getGwMac().equals(deviceBean.getGwMac()))
                        continue;
                    // etype is parsed as hex, so a non-hex etype throws NumberFormatException
                    // here.
                    if (Integer.parseInt(deviceBean.getEtype(), 16) == 4 && "0x01048601".equals(deviceBean.getModel()))
                        continue;
                    if (!CommonToolUtils.showDevice(mActivity, deviceBean.getEpid())) {
                        continue;
                    }
                    // Candidates whose parent device has one of the three listed models are left
                    // out.
                    DeviceViewBean filterGroupDevice = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(deviceBean.getEpid()));
                    /*父设备是以下型号的，不显示在添加成员界面*/
                    if (filterGroupDevice != null && "0x010C8704".equals(filterGroupDevice.getModel())) {
                        continue;
                    }
                    if (filterGroupDevice != null && "0x01FD8710".equals(filterGroupDevice.getModel())) {
                        continue;
                    }
                    if (filterGroupDevice != null && "0x01FD8711".equals(filterGroupDevice.getModel())) {
                        continue;
                    }

                    if (!deviceBean.getGwMac().equals(mDeviceViewBean.getGwMac())) continue;
                    devList.add(allDeviceList.get(i).getEpid());
                }


                // The group epid travels in the bundle, while both epid lists go through
                // DataHolder under string keys; the next screen must read them with the same keys.
                Bundle b = new Bundle();
                b.putString("UpdateDeviceGroupDevicekey_device_bean_epid", mDeviceViewBean.getEpid());

                // The casts hold because both lists were created as ArrayList above.
                DataHolder.getInstance().setData("UpdateDeviceGroupDevicekey_list_test", (ArrayList<String>) mGroupList);
                DataHolder.getInstance().setData("UpdateDeviceGroupDevicekey_all_device_list", (ArrayList<String>) devList);
                startActivity(UpdateDeviceGroupDeviceListActivity.class, b);

        }
    }

    /**
     * 解散群组
     */
    private void dissolveGroup() {
        // Marks the flow as dissolving, so that the 4402 and 16401 handlers end in a platform
        // delete.
        isDissolveGroup = true;
        showLoading("正在解散组中，请稍等");
        AffairManager affairManager = new AffairManager();
        // Resets the progress state; waitingCount is fixed at the member count now, for example 3
        // for three members.
        waitingList = new ArrayList<>();
        waitingCount = mList.size();
        completeCount = 0;
        // For each queued epid, the listener re-arms the timeout, records the epid as waiting and
        // sends the removal.
        affairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object data) {
                String epid = (String) data;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5 * 1000);
                waitingList.add(epid);
                sendMqttMinusDevice(epid);
            }

            @Override
            public void affairDestroy() {

            }
        });
        // Each member epid is queued with the argument 100. An empty group gets no 4402 replies,
        // so it is deleted from the platform at once.
        if (mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                DeviceViewBean deviceViewBean = mList.get(i);
                affairManager.handleAffair(deviceViewBean.getEpid(), 100);
            }
        } else {
            deleteDeviceFromPlatform(mDeviceViewBean.getEpid());
        }


    }

    /**
     * Area chosen for saving: set by initList to the group's zone, or by a popup selection.
     */
    AreaBean mAreaBean = new AreaBean();
    /**
     * Each floor/zone pair in the home, in floor then zone order; shared with the popup adapter.
     */
    List<AreaBean> areaList = new ArrayList<>();

    /**
     * Walks every floor and zone of the stored home, building one AreaBean per zone and collecting
     * candidate devices.
     */
    private void initList() {

        /*区域，用来筛选区域下的设备*/
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
        for (int i = 0; i < homeBean.getFloorBeanList().size(); i++) {
            FloorBean floorBean = homeBean.getFloorBeanList().get(i);
            for (int j = 0; j < floorBean.getmZoneList().size(); j++) {
                ZoneBean zoneBean = floorBean.getmZoneList().get(j);
                AreaBean areaBean = new AreaBean();
                areaBean.floorName = floorBean.getName();
                areaBean.areaName = zoneBean.getName();
                areaBean.floorId = floorBean.getId();
                areaBean.areaId = zoneBean.getId();
                areaList.add(areaBean);
                for (int k = 0; k < zoneBean.getDeviceList().size(); k++) {
                    DeviceViewBean deviceBean = zoneBean.getDeviceList().get(k);
                    if (!mDeviceViewBean.getEtype().equals(deviceBean.getEtype()))
                        continue;
                    // A device is re-resolved through IndexUtil and is skipped if the index lacks
                    // it or marks it as grouped.
                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(deviceBean.getEpid());
                    if (deviceByEpid == null) continue;
                    if (!"0".equals(deviceByEpid.getGroupFlag())) continue;
                    allDeviceList.add(deviceByEpid);
                }
            }
        }

        // Selects the area whose id equals the group's zone id; if several match, the last one
        // wins. isChecked is not set, so the popup first opens with no area highlighted.
        for (int i = 0; i < areaList.size(); i++) {
            AreaBean areaBean = areaList.get(i);
            if (areaBean.areaId.equals(mDeviceViewBean.getZoneId())) {
                mAreaBean = areaBean;
            }
        }
    }

    /**
     * Opens a text dialog prefilled with the current name. Confirming updates only the label, and
     * an empty input shows a toast.
     */
    private void showModifyDeviceNameWindow() {

        myDialog = BdDialogUtil.createEditTextDialog(mActivity, "编辑设备名称",
                "确定", "取消", "请输入设备名称", mDeviceViewBean.getName(), new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String newText) {
                        tvName.setText(newText);
                        isModify = true;
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入设备名称");
                    }
                });
        if (!myDialog.isShowing()) {
            myDialog.show();
        }
    }

    /**
     * 修改设备信息
     *
     * @param epid       要修改设备的epid
     * @param newFloorId 新的楼层id
     * @param newAreaId  新的区域id
     * @param groupName  新的群组名称
     */
    private void modifyDeviceInfo(String epid, final String newFloorId, final String newAreaId, final String groupName) {
        // Only the area id and the name go to the server call; newFloorId is used only to update
        // the local bean.
        AoogeeApi.getInstance().modifyDeviceInfo(mActivity, epid, newAreaId, groupName, "", new RequestCallBack() {
            @Override
            public void onSuccess(String resultCode, Object object) throws Exception {
                EntityBase222 entity = (EntityBase222) object;
                // Status "0" means success, and the local indexes are then updated to match the
                // server.
                if ("0".equals(entity.getStatus())) {
                    tvName.setText(groupName);
                    mDeviceViewBean.setName(groupName);
                    IndexUtil.setEpidFindDevice(epid, mDeviceViewBean);
                    tvArea.setText(mAreaBean.floorName + " - " + mAreaBean.areaName);

                    // Removes the group from its old zone's device list before the zone id
                    // changes, so that the add below does not leave it in two zones.
                    List<DeviceViewBean> deviceListByZoneId = IndexUtil.getDeviceListByZoneId(mDeviceViewBean.getZoneId());
                    for (int i = 0; i < deviceListByZoneId.size(); i++) {
                        DeviceViewBean b = deviceListByZoneId.get(i);
                        if (epid.equals(b.getEpid())) {
                            deviceListByZoneId.remove(i);
                            break;
                        }
                    }
                    // Keeps the current floor unless newFloorId equals an entry of the floor list,
                    // in which case that floor is looked up.
                    FloorBean floorBeanByFloorId = IndexUtil.getFloorBeanByFloorId(mDeviceViewBean.getFloorId());
                    for (int i = 0; i < IndexUtil.getFloorList().size(); i++) {
                        if (newFloorId.equals(IndexUtil.getFloorList().get(i))) {
                            floorBeanByFloorId = IndexUtil.getFloorBeanByFloorId(newFloorId);
                            break;
                        }
                    }
                    mDeviceViewBean.setFloorId(floorBeanByFloorId.getId());
                    mDeviceViewBean.setFloorName(floorBeanByFloorId.getName());
                    // Same rule for the zone: it changes only if newAreaId matches an entry of the
                    // zone list.
                    ZoneBean zoneBeanByZoneId = IndexUtil.getZoneBeanByZoneId(mDeviceViewBean.getZoneId());
                    for (int i = 0; i < IndexUtil.getZoneList().size(); i++) {
                        if (newAreaId.equals(IndexUtil.getZoneList().get(i))) {
                            zoneBeanByZoneId = IndexUtil.getZoneBeanByZoneId(newAreaId);
                            break;
                        }
                    }

                    mDeviceViewBean.setZoneId(zoneBeanByZoneId.getId());
                    mDeviceViewBean.setZoneName(zoneBeanByZoneId.getName());
                    /**
                     * 把修改后的组添加到所在区域的设备集合
                     */
                    List<DeviceViewBean> deviceListByZoneId1 = IndexUtil.getDeviceListByZoneId(mDeviceViewBean.getZoneId());
                    deviceListByZoneId1.add(mDeviceViewBean);
                    IndexUtil.setEpidFindDevice(mDeviceViewBean.getEpid(), mDeviceViewBean);
                    // Returns the updated bean to the caller, posts event 23 and refreshes the
                    // gateway XML.
                    Intent intent = new Intent();
                    intent.putExtra(KEY_DEVICE_BEAN, mDeviceViewBean);
                    setResult(Activity.RESULT_OK, intent);
                    //广播设备变更事件
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
                    BdToastUtil.show("保存成功");
                } else {
                    // On any other status, shows the server's message and changes nothing locally.
                    BdToastUtil.show(entity.getMsg());
                }
            }

            @Override
            public void onFailure(String resultCode, Object object) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    // ############# 修改设备区域 ###############
    private void showModifyDeviceAreaWindow() {
        // Prevents a second popup while one is showing.
        if (areaPw != null && areaPw.isShowing()) return;
        View topView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);
        RecyclerView recyclerView = topView.findViewById(R.id.recyclerView);
        // The adapter shares areaList, so isChecked flags carry over between openings of the
        // popup.
        AreaAdapter settingAdapter = new AreaAdapter(R.layout.item_scene_area, areaList);
        recyclerView.setAdapter(settingAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));

        settingAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Keeps a single selection: it clears the first other checked item, since at most
                // one is ever checked, then checks the tapped one.
                List<AreaBean> data = (List<AreaBean>) adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isChecked && i != position) {
                        data.get(i).isChecked = false;
                        break;
                    }
                }
                // The choice only updates mAreaBean and the label; the server changes it only
                // after Save.
                mAreaBean = data.get(position);
                mAreaBean.isChecked = true;
                tvArea.setText(mAreaBean.floorName + " - " + mAreaBean.areaName);
                areaPw.dismiss();
            }
        });

        areaPw = new QuickPopupWindow.Builder(mActivity)
                .setView(topView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // The arrow points up while the popup is open and down again on dismiss.
        areaPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        areaPw.showAsDropDown(findView(R.id.ll_area));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_device_group_info;
    }

    /**
     * Grid cell per area showing "floor - zone", orange when checked and white otherwise.
     */
    class AreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {


        public AreaAdapter(int layoutResId, List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaBean item) {
            helper.setText(R.id.tv, item.floorName + " - " + item.areaName);
            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }

    /**
     * A flat floor/zone pair used for the area choices; the outer class reads its private fields
     * directly.
     */
    class AreaBean {
        private String floorId = "", floorName = "";
        private String areaId = "", areaName = "";
        private boolean isChecked = false;//是否选中
    }

    /**
     * Sends a member removal using the member epid and the group's dchan.
     */
    private void sendMqttMinusDevice(String membarEpid) {
        BusinessHandle.getInstance(mActivity).groupDelDev(membarEpid, mDeviceViewBean.getDchan());
    }

    /**
     * Deletes the group from the platform and, on success, drops it from the indexes and finishes
     * with RESULT_DEL.
     */
    private void deleteDeviceFromPlatform(String epid) {

        showLoading("正在解散中");

        AoogeeApi.getInstance().deleteDevice(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String resultCode, Object object) throws Exception {
                OnlyEpidResBean entity = (OnlyEpidResBean) object;
                // Status "0" and status "-5" both lead to local removal and finishing.
                if (entity.getStatus().equals("0") || entity.getStatus().equals("-5")) {
                    // The application's view-bean map is keyed by "map_key_viewbean_" plus the
                    // epid.
                    String resultString = String.format("map_key_viewbean_%1$s", entity.getEpid());
                    IndexUtil.removeDeviceByEpid(entity.getEpid());
                    MyApplication.getInstance().getDeviceViewBeanMap().remove(resultString);

                    //广播设备变更事件
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));

                    /**
                     * 如果是蓝牙直连用户，直接更新xml
                     */
                    if (CommonToolUtils.isBleConnect()) {
                        AoogeeApi.getInstance().updateXmlBleConnect(mActivity);
                        setResult(RESULT_DEL);
                        finish();
                    } else {
                        AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), new RequestCallBack() {
                            @Override
                            public void onSuccess(String resultCode, Object object) throws Exception {

                                setResult(RESULT_DEL);
                                finish();
                            }

                            @Override
                            public void onFailure(String resultCode, Object object) {

                            }

                            @Override
                            public void onNetworkError() {

                            }
                        });
                    }
                } else {
                    BdToastUtil.show(entity.getMsg());
                }
            }

            @Override
            public void onFailure(String resultCode, Object object) {

                // A platform failure shows a toast and keeps the screen open.
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Created with the activity, so its runnables run on the main thread.
     */
    Handler mHandler = new Handler();
    /**
     * Timeout for the dissolve and response waits: every re-arm delays it by 5 s, and if it fires
     * it hides the loading dialog and refreshes the gateway XML.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            loadingDismiss();
            AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
        }
    };
}
