/*
 * Lets the user change which member devices belong to one group device, using a checklist that can
 * be filtered by area. initParams builds the candidate list from epid lists handed over through
 * DataHolder, and initData marks the current members and builds the list adapter and the area
 * list. With a BLE connection each tap sends an add or remove command at once. Without one,
 * pressing done compares the old and new member sets and queues one command per change through
 * AffairManager. Gateway replies arrive as MessageEvents 4401/4402 and are counted against
 * waitingList, and the resulting member list is posted as event 4403 before the screen closes.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.response.MqttBleGroupAddDevResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.data.DataHolder;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UpdateDeviceGroupDeviceListActivity extends BaseSupportActivity {
    /**
     * DataHolder key for a List of epid strings naming every device that may be offered as a
     * member; each epid is resolved with IndexUtil and filtered in initParams.
     */
    public static final String KEY_ALL_DEVICE_LIST = "UpdateDeviceGroupDevicekey_all_device_list";
    /**
     * DataHolder key for a List of epid strings naming the group's current members; they are
     * resolved into mSelectedList.
     */
    public static final String KEY_DEVICE_LIST = "UpdateDeviceGroupDevicekey_list_test";
    public static final String KEY_DEVICE_BEAN = "UpdateDeviceGroupDevicekey_device_bean";
    /**
     * Bundle key for the epid of the group device itself; if it resolves to no device, initParams
     * calls delayFinish and shows a toast.
     */
    public static final String KEY_DEVICE_BEAN_EPID = "UpdateDeviceGroupDevicekey_device_bean_epid";

    private static final String TAG = "UpdateDeviceGroupDevice";
    RecyclerView recyclerView;
    ImageView ivDeviceAreaArrow;
    TextView tvDeviceArea;
    TextView tvAll;
    ImageView ivAll;
    DeviceAdapter mAdapter;

    AreaBean currentAreaDevice;//当前选择的区域
    /**
     * getAddDevAndMinusDev works on a copy of this list, so the diff never changes it.
     */
    List<DeviceViewBean> mSelectedList = new ArrayList<>();//之前已经选择的数据
    List<DeviceViewBean> mAllDeviceList = new ArrayList<>();//所有可以被选择的数据
    /**
     * The DeviceAdapter is built on this same list instance, so clearing or filling it changes
     * what the adapter holds.
     */
    List<DeviceViewBean> mFilterDeviceList = new ArrayList<>();//筛选之后的数据
    /**
     * Recreated on each done without BLE, then trimmed or extended in onMoonEvent when a reply
     * reports failure.
     */
    List<DeviceViewBean> selectedList = new ArrayList<>();//点击完成后，最终选择的数据
    List<AreaBean> areaList = new ArrayList<>();
    /**
     * Index 0 holds an empty AreaBean whose empty areaId stands for "all areas".
     */
    List<AreaBean> deviceAreaList = new ArrayList<>();//所有的区域+设备区域

    QuickPopupWindow qpw;
    DeviceViewBean mDeviceViewBean;//当前组设备
    /**
     * Device the most recent command was sent for. setNextModel reads it to repeat that one change
     * over HTTP.
     */
    DeviceViewBean memberDvb;//成员子设备


    MeshInfo meshInfo;//ble数据
    AffairManager mAffairManager;//队列

    /**
     * Set to 0 before an add command and to 1 before a remove, so a later 16401 event picks the
     * matching HTTP call.
     */
    private int opType;
    /**
     * Created only in getAddDevAndMinusDev, with one epid per queued command; entries are removed
     * as matching replies arrive.
     */
    List<String> waitingList;//队列需要等待回复的集合
    /**
     * Number of queued commands, used as the denominator of the progress text.
     */
    int waitingCount = 0;
    /**
     * Current state of the select-all checkbox; each click flips it before items are updated.
     */
    boolean isSelectedAll = false;
    /**
     * Set by any reply with state "1" or "2"; it suppresses the success toast.
     */
    boolean isEditFailed = false;//有设备编辑失败


    /**
     * Timeout that closes the screen with whatever selectedList holds at that moment. Each reply
     * restarts it at 5000 ms and each dispatched command cancels it, so it fires only when no
     * reply arrives for 5000 ms after the latest one.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            loadingDismiss();
            EventBus.getDefault().post(new MessageEvent(4403, selectedList));
            finish();
        }
    };

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_device_group_update_device_list;
    }

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        int type = event.getType();
        if (type == 4401||type == 4402) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            // The payload is serialised back to JSON and parsed again, which turns the untyped
            // param object into a MqttBleGroupAddDevResBean.
            MqttBleGroupAddDevResBean resBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttBleGroupAddDevResBean.class);
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(resBean.getMemberEpid());
            // State "0" needs no action here. States "1" and "2" only show a toast naming the
            // device; their effect on the member list is applied below.
            switch (resBean.getState()) {
                case "0"://ok
                    break;
                case "1"://失败
                    BdToastUtil.show(deviceByEpid.getName() + " 编辑失败！");
                    break;
                case "2"://已达上限
                    BdToastUtil.show(deviceByEpid.getName() + " 加入组的数量，已达上限！");
                    break;
            }
            // Only the first matching epid is handled, so a duplicate reply for an epid already
            // removed changes nothing.
            for (int i = 0; i < waitingList.size(); i++) {
                String epid = waitingList.get(i);
                if (epid.equals(resBean.getMemberEpid())) {
                    waitingList.remove(epid);
                    // A failed add leaves the device out of the group and a failed remove leaves
                    // it in, so the members posted below follow the gateway's answer.
                    if ("1".equals(resBean.getState()) || "2".equals(resBean.getState())) {
                        isEditFailed = true;
                        if (type == 4401) {
                            for (int j = 0; j < selectedList.size(); j++) {
                                if (epid.equals(selectedList.get(j).getEpid())) {
                                    selectedList.remove(j);
                                    break;
                                }
                            }
                        } else {
                            selectedList.add(deviceByEpid);
                        }
                    }
                    Log.i(TAG, "onMoonEvent: " + waitingList.size());
                    // Example: with waitingCount 3 and two epids still waiting, the progress shows
                    // 1 of 3 done.
                    showLoading(String.format("已完成%s/%s", waitingCount - waitingList.size(), waitingCount));
                    mHandler.removeCallbacks(mRunnable);
                    // Restarts the timeout on every counted reply, so the 5000 ms window is
                    // measured from the latest reply.
                    mHandler.postDelayed(mRunnable, 5000);
                    break;
                }
            }
            // Once every queued epid has a reply, the screen finishes at once and the pending
            // timeout is cancelled, so event 4403 is not posted a second time.
            if (waitingList.size() <= 0) {
                if (!isEditFailed) BdToastUtil.show("修改成功");
                loadingDismiss();
                mHandler.removeCallbacks(mRunnable);
                EventBus.getDefault().post(new MessageEvent(4403, selectedList));
                finish();
            }
        } else if (type == 16401) {
            // 16401 triggers the HTTP sync of the last command, chosen by opType and memberDvb.
            setNextModel();
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Everything below depends on the group device, so the method returns early when it cannot
        // be resolved.
        mDeviceViewBean = IndexUtil.getDeviceByEpid(bundle.getString(KEY_DEVICE_BEAN_EPID));
        if(mDeviceViewBean==null){
            delayFinish();
            BdToastUtil.show("请刷新后再重新进入");
            return;
        }
        List<String> selectDevListStr = (List<String>) DataHolder.getInstance().getData(KEY_DEVICE_LIST);
        List<String> allDevListStr = (List<String>) DataHolder.getInstance().getData(KEY_ALL_DEVICE_LIST);
        // Current members are resolved by epid in list order and later matched to candidates by
        // epid in initSelectList.
        if (selectDevListStr != null) {
            for (int i = 0; i < selectDevListStr.size(); i++) {
                DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(selectDevListStr.get(i));
                mSelectedList.add(deviceByEpid);
            }
        }
        // When the group flag is "2", candidates come from the light list of the group device's
        // parent device rather than from the passed list, and only devices whose own group flag is
        // "0" are kept.
        if("2".equals(mDeviceViewBean.getGroupFlag())){
            //只展示灯
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()));
            for (int k = 0; k < deviceByEpid.getSub().getsLightBeanList().size(); k++) {
                DeviceViewBean deviceByEpiddd = IndexUtil.getDeviceByEpid(deviceByEpid.getSub().getsLightBeanList().get(k).getEpid());
                if (deviceByEpiddd != null && deviceByEpiddd.getGroupFlag().equals("0")) {
                    // The etype string is parsed as hexadecimal, for example "01" gives 1, and
                    // such devices are skipped.
                    if (Integer.parseInt(deviceByEpiddd.getEtype(), 16) == 0x01) {//etype 为 1 的设备不加入组
                        continue;
                    }
                    deviceByEpiddd.setSelected(false);
                    mAllDeviceList.add(deviceByEpiddd);
                }
            }
        }else {
            if (allDevListStr != null) {
                // Each candidate must pass every check in turn: it resolves to a device, its group
                // flag is "0", its status is not "1", it is on the group's gateway, it is not the
                // excluded lamp model, CommonToolUtils.showDevice accepts it, and its parent panel
                // is not one of three listed models.
                for (int i = 0; i < allDevListStr.size(); i++) {//从选择的数据里过滤选择的设备 isSelected
                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(allDevListStr.get(i));
                    if (deviceByEpid == null) {
                        continue;
                    }
                    if (!"0".equals(deviceByEpid.getGroupFlag())) {
                        continue;
                    }
                    if("1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceByEpid.getEpid()))){
                        continue;
                    }
                    if (!mDeviceViewBean.getGwMac().equals(deviceByEpid.getGwMac())) {
                        continue;
                    }
                    //单火线灯管不参与组划分
                    if(Integer.parseInt(deviceByEpid.getEtype(), 16)==0x04 && "0x01048601".equals(deviceByEpid.getModel())){
                        continue;
                    }
                    if(!CommonToolUtils.showDevice(mActivity,deviceByEpid.getEpid())){
                        continue;
                    }
                    //所在面板为以下型号时不支持编组
                    DeviceViewBean contentDev = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(deviceByEpid.getEpid()));
                    if (contentDev != null 
                            && ("0x010C8704".equals(contentDev.getModel())
                    || "0x01FD8710".equals(contentDev.getModel())
                    || "0x01FD8711".equals(contentDev.getModel())
                    )) {
                        continue;
                    }
                    // Every candidate starts unselected, so initSelectList is the only place that
                    // marks current members.
                    deviceByEpid.setSelected(false);
                    //这里过滤其他Gateway
                    if(deviceByEpid.getGwMac().equals(mDeviceViewBean.getGwMac())){
                        mAllDeviceList.add(deviceByEpid);
                    }
                }
            }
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
        recyclerView = findView(R.id.recyclerView);
        findView(R.id.tv_done).setOnClickListener(this);
        tvAll = findView(R.id.tv_all);
        tvAll.setOnClickListener(this);
        ivAll = findView(R.id.iv_all);
        ivAll.setOnClickListener(this);
        tvDeviceArea = findView(R.id.tv_device_area);
        tvDeviceArea.setOnClickListener(this);
        ivDeviceAreaArrow = findView(R.id.iv_device_area_arrow);
        ivDeviceAreaArrow.setOnClickListener(this);
    }

    @Override
    public void initData() {
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        // Reads the mesh data stored for the logged-in user's home id.
        meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        // initSelectList must run before initAdapter so that the first binding already shows
        // members as checked.
        initSelectList();
        initAdapter();
        initAreaList();
    }

    /**
     * Compares every current member with every candidate by epid and marks matches as selected;
     * current members that are not candidates are ignored.
     */
    private void initSelectList() {//获得被选择的item
        for (int i = 0; i < mSelectedList.size(); i++) {
            for (int j = 0; j < mAllDeviceList.size(); j++) {
                if (mSelectedList.get(i).getEpid().equals(mAllDeviceList.get(j).getEpid())) {
                    mAllDeviceList.get(j).setSelected(true);
                }
            }
        }
    }

    private void initAdapter() {
        mAdapter = new DeviceAdapter(R.layout.item_group_device, mFilterDeviceList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                // With BLE connected, the command is sent first and the checkbox flips only if the
                // send returns true, so the UI never shows a change that was not sent.
                if(CommonToolUtils.isBleConnect()){
                    if(deviceViewBean.isSelected()){
                        if(sendMqttMinusDevice(deviceViewBean.getEpid())){
                            deviceViewBean.setSelected(!deviceViewBean.isSelected());
                            adapter.notifyItemChanged(position);
                            memberDvb = deviceViewBean;
                        }
                    }else {
                        if(sendMqttAddDevice(deviceViewBean.getEpid())){
                            deviceViewBean.setSelected(!deviceViewBean.isSelected());
                            adapter.notifyItemChanged(position);
                            memberDvb = deviceViewBean;
                        }
                    }
                }else {
                    ((DeviceViewBean) adapter.getItem(position)).setSelected(!deviceViewBean.isSelected());
                    adapter.notifyItemChanged(position);
                }
            }
        });
        // A null area shows every candidate.
        updateFilterList(null);
    }

    private void initAreaList() {
        // Both lists are rebuilt from the zone list in the same order, one AreaBean per zone,
        // carrying the zone's floor name and id.
        areaList.clear();
        deviceAreaList.clear();
        for (int i = 0; i < IndexUtil.getZoneList().size(); i++) {
            ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(i));
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(zoneBean.getFloorId());
            AreaBean areaBean = new AreaBean();
            areaBean.floorName = floorBean.getName();
            areaBean.areaName = zoneBean.getName();
            areaBean.floorId = floorBean.getId();
            areaBean.areaId = zoneBean.getId();
            areaList.add(areaBean);
        }
        for (int i = 0; i < IndexUtil.getZoneList().size(); i++) {
            ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(i));
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(zoneBean.getFloorId());
            AreaBean areaBean = new AreaBean();
            areaBean.floorName = floorBean.getName();
            areaBean.areaName = zoneBean.getName();
            areaBean.floorId = floorBean.getId();
            areaBean.areaId = zoneBean.getId();
            deviceAreaList.add(areaBean);
        }
        AreaBean all = new AreaBean();
        // Inserted after the loop so that the "all" entry is always at index 0.
        deviceAreaList.add(0, all);
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_device_area://选择区域
            case R.id.iv_device_area_arrow:
                showFilterDeviceAreaWindow();
                break;
            case R.id.tv_all:
            case R.id.iv_all:
                isSelectedAll = !isSelectedAll;
                if (isSelectedAll) {
                    ivAll.setImageResource(R.mipmap.icon_checkbox_selected);
                } else {
                    ivAll.setImageResource(R.mipmap.icon_checkbox_unsel);
                }
                // Only the items currently shown are changed, so select-all respects the area
                // filter.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    DeviceViewBean item = mAdapter.getItem(i);
                    // Example: with BLE connected, checking "all" sends add commands only for
                    // unchecked items. An item whose send fails is skipped by continue and stays
                    // unchecked.
                    if (CommonToolUtils.isBleConnect() && item.isSelected() != isSelectedAll) {
                        boolean sent = isSelectedAll ? sendMqttAddDevice(item.getEpid()) : sendMqttMinusDevice(item.getEpid());
                        if (!sent) {
                            continue;
                        }
                        memberDvb = item;
                    }
                    item.setSelected(isSelectedAll);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_done:
                // With BLE connected the changes were already sent item by item, so done only
                // posts event 4403, asks the server to refresh its data, and closes.
                if (CommonToolUtils.isBleConnect()) {
                    EventBus.getDefault().post(new MessageEvent(4403, selectedList));
                    AoogeeApi.getInstance().updateXml(mActivity, null);//请求接口更新数据
                    delayFinish();
                } else {//ble断开，修改
                    // Without BLE the whole difference is sent now through the queue.
                    getAddDevAndMinusDev();
                }

                break;
        }
    }

    /**
     * Rebuilds mFilterDeviceList from mAllDeviceList. A null area or one with an empty areaId
     * keeps every device; otherwise a device is kept only if its zoneId equals the area's areaId.
     */
    private void updateFilterList(AreaBean areaBean) {
        mFilterDeviceList.clear();
        for (int i = 0; i < mAllDeviceList.size(); i++) {
            DeviceViewBean deviceViewBean = mAllDeviceList.get(i);
            if (areaBean == null || StringUtils.isEmpty(areaBean.areaId)) {
                mFilterDeviceList.add(deviceViewBean);
            } else {
                if (deviceViewBean.getZoneId().equals(areaBean.areaId)) {
                    mFilterDeviceList.add(deviceViewBean);
                }
            }
        }
        mAdapter.setList(mFilterDeviceList);
    }

    private void getAddDevAndMinusDev() {
        showLoading("加载中", 10);
        // Starts from the previous members; assemblyArray trims this copy down to the devices that
        // must be removed.
        List<DeviceViewBean> oldSelectedList = new ArrayList<>(mSelectedList);//成员子设备 已选择的
        selectedList = new ArrayList<>();
        mAffairManager = new AffairManager();
        waitingList = new ArrayList<>();
        mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object event) {
                mHandler.removeCallbacks(mRunnable);
                InnerBean innerBean = (InnerBean) event;
                memberDvb = innerBean.device;
                if (innerBean.action == 1) {//添加
                    sendMqttAddDevice(innerBean.device.getEpid());
                } else if (innerBean.action == 2) {//移除
                    sendMqttMinusDevice(innerBean.device.getEpid());
                }
            }

            @Override
            public void affairDestroy() {

            }
        });
        // The final member set is every candidate whose checkbox is set, whether or not it is
        // currently shown by the filter.
        for (int i = 0; i < mAllDeviceList.size(); i++) {
            if (mAllDeviceList.get(i).isSelected()) {
                selectedList.add(mAllDeviceList.get(i));
            }
        }
        List<DeviceViewBean> newSelectedList = new ArrayList<>(selectedList);
        for (int i = 0; i < selectedList.size(); i++) {
            // Example: old {A,B} and selected {B,C}. For B, B is dropped from both copies, giving
            // old {A} and new {C}. C is not in old, so nothing changes. Result: remove A, add C,
            // and waitingList becomes [A, C].
            assemblyArray(oldSelectedList, newSelectedList, selectedList.get(i));
        }
        List<InnerBean> totalList = new ArrayList<>();
        // Removals are queued before additions, so their epids come first in waitingList.
        for (int i = 0; i < oldSelectedList.size(); i++) {
            InnerBean innerBean = new InnerBean();
            innerBean.action = 2;
            innerBean.device = oldSelectedList.get(i);
            totalList.add(innerBean);
            waitingList.add(innerBean.device.getEpid());
        }
        for (int i = 0; i < newSelectedList.size(); i++) {
            InnerBean innerBean = new InnerBean();
            innerBean.action = 1;
            innerBean.device = newSelectedList.get(i);
            totalList.add(innerBean);
            waitingList.add(innerBean.device.getEpid());
        }
        waitingCount = waitingList.size();
        // With no changes the screen closes at once, and the loop below queues nothing.
        if (waitingCount == 0) finish();
        for (int i = 0; i < totalList.size(); i++) {
            mAffairManager.handleAffair(totalList.get(i));
        }
    }

    /**
     * 组装数据
     *
     * @param oldSelectedList
     * @param newSelectedList
     */
    private void assemblyArray(List<DeviceViewBean> oldSelectedList, List<DeviceViewBean> newSelectedList, DeviceViewBean selectedBean) {
        // A device found in both lists is unchanged, so it is removed from both. A device only in
        // the new list stays there as an addition, and old entries never matched stay as removals.
        // Only the first match is removed from each list.
        boolean isOldContains = false;
        for (int i = 0; i < oldSelectedList.size(); i++) {
            if (oldSelectedList.get(i).getEpid().equals(selectedBean.getEpid())) {//包含
                isOldContains = true;
                oldSelectedList.remove(i);
                break;
            }
        }
        for (int i = 0; i < newSelectedList.size(); i++) {
            if (newSelectedList.get(i).getEpid().equals(selectedBean.getEpid())) {//包含
                if (isOldContains) {
                    newSelectedList.remove(i);
                    break;
                }
            }
        }
    }

    private boolean sendMqttAddDevice(String epid) {
        // opType is set before the send, so a 16401 that follows this command chooses the add
        // call.
        opType = 0;
        // The result tells callers whether the command went out; the group's dchan value is passed
        // with the member epid.
        return BusinessHandle.getInstance(mActivity).groupAddDev(epid,mDeviceViewBean.getDchan());
    }

    private boolean sendMqttMinusDevice(String epid) {
        // opType is set before the send, so a 16401 that follows this command chooses the delete
        // call.
        opType = 1;
        return BusinessHandle.getInstance(mActivity).groupDelDev(epid,mDeviceViewBean.getDchan());
    }

    /**
     * opType 0 means the last command was an add and 1 a remove. memberDvb must already be set by
     * an item tap or a queued command, otherwise this throws.
     */
    private void setNextModel() {
        if (opType == 0) {
            // Passes the group epid first and the member epid second.
            groupAddByHttp(mDeviceViewBean.getEpid(),memberDvb.getEpid());
        }else {
            groupDelByHttp(mDeviceViewBean.getEpid(),memberDvb.getEpid());
        }
    }

    private void groupAddByHttp(String groupEpid, String memberEpid) {
        // All callbacks are empty, so the outcome of this call never reaches the screen.
        AoogeeApi.getInstance().groupMemberAdd(mActivity,groupEpid, memberEpid, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object object) throws Exception {

            }

            @Override
            public void onFailure(String code, Object object) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void groupDelByHttp(String groupEpid, String memberEpid) {
        // As with the add call, success or failure of the delete request is not acted on here.
        AoogeeApi.getInstance().groupMemberDelete(mActivity,groupEpid, memberEpid, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object object) throws Exception {

            }

            @Override
            public void onFailure(String code, Object object) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still shown when the activity is destroyed.
        loadingDismiss();
    }

    /**
     * Binds one candidate row: icon, name, floor and zone, and a checkbox image that follows the
     * isSelected flag.
     */
    class DeviceAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public DeviceAdapter(int layoutResId, @Nullable List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, DeviceViewBean deviceViewBean) {
            // The etype is parsed as hexadecimal. Value 0x02 takes a drawable from
            // CommonToolUtils.getDoIconBeanByDev; other types load an asset icon chosen by etype
            // and model through Glide.
            int etype = Integer.valueOf(deviceViewBean.getEtype(), 16);
            if (etype == 0x02) {
                baseViewHolder.setImageResource(R.id.iv_icon, CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath());

            } else {
                GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel()), baseViewHolder.getView(R.id.iv_icon));

            }
            baseViewHolder.setText(R.id.tv_name, deviceViewBean.getName());
            baseViewHolder.setText(R.id.tv_area, deviceViewBean.getFloorName() + " " + deviceViewBean.getZoneName());
            if (deviceViewBean.isSelected()) {
                baseViewHolder.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_selected);
            } else {
                baseViewHolder.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_unsel);
            }
        }
    }

    /**
     * Binds one area cell, with the checked cell in orange and the others in white.
     */
    class AreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public AreaAdapter(int layoutResId, @Nullable List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, AreaBean areaBean) {
            // The empty-id entry at index 0 is shown as "All".
            if (StringUtils.isEmpty(areaBean.areaId)) {
                baseViewHolder.setText(R.id.tv, "全部");
            } else {
                baseViewHolder.setText(R.id.tv, areaBean.floorName + " - " + areaBean.areaName);
            }
            if (areaBean.isChecked) {
                baseViewHolder.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                baseViewHolder.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }

    /**
     * 显示设备区域筛选窗口
     */
    private void showFilterDeviceAreaWindow() {
        // The popup is inflated again on every open, but its adapter wraps the same
        // deviceAreaList, so the checked area is remembered between openings.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView rv = view.findViewById(R.id.recyclerView);
        AreaAdapter areaAdapter = new AreaAdapter(R.layout.item_scene_area, deviceAreaList);
        rv.setAdapter(areaAdapter);
        rv.setLayoutManager(new GridLayoutManager(mActivity, 2));
        areaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                List<?> list = adapter.getData();
                // At most one area is checked at a time, so clearing the first checked entry other
                // than the tapped one is enough.
                for (int i = 0; i < list.size(); i++) {//先取消选中
                    AreaBean areaBean = (AreaBean) list.get(i);
                    if (areaBean.isChecked) {
                        if (i != position) {
                            areaBean.isChecked = false;
                            break;
                        }
                    }
                }
                currentAreaDevice = (AreaBean) list.get(position);
                currentAreaDevice.isChecked = true;
                // The header shows "All" for the empty entry, or "floor - area" otherwise,
                // matching the popup cell text.
                if (StringUtils.isEmpty(currentAreaDevice.areaId)) {
                    tvDeviceArea.setText("全部");
                } else {
                    tvDeviceArea.setText(currentAreaDevice.floorName + " - " + currentAreaDevice.areaName);
                }
                updateFilterList(currentAreaDevice);
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // The arrow points up while the popup is open and goes back down on any dismissal,
        // including a tap outside.
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivDeviceAreaArrow.setImageResource(R.mipmap.icon_scene_add_down);

            }
        });
        ivDeviceAreaArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(findView(R.id.tv_device_area));

    }

    /**
     * One floor and zone pair for the area filter. Fields default to empty strings, and an empty
     * areaId means "all"; isChecked marks the entry chosen in the popup.
     */
    class AreaBean {
        private String floorId = "";//楼层的 id
        private String floorName = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;

        public AreaBean() {
        }
    }

    /**
     * One queued command for AffairManager: action 1 adds the device to the group and action 2
     * removes it.
     */
    class InnerBean {
        int action;
        DeviceViewBean device;
    }
}
