/*
 * Builds, off the view step, the list of devices that may join a group and one area per zone from
 * the home's floors and zones. The user then ticks devices, picks an area and types a name. Done
 * posts a group request as event type 4609. A 4371 reply leads to modifyDevice, whose success
 * starts bindMemberDeviceQueue. Each 4401 reply removes one member from waitingList. isAddGroup
 * guards the whole run against a second tap, and mHandler carries the 10-second request timeout
 * and the 5-second reply timeout, both removed in onDestroy.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleDeviceInfo;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.response.MqttBleGroupAddDevResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建群组
 * The first selected device fixes the group's etype and gateway. The group is requested from
 * the gateway over MQTT, then named and placed in the chosen area, then the members are bound
 * one by one.
 */
public class AddDeviceGroupActivity extends BaseSupportActivity {

    RecyclerView recyclerView;
    EditText etGroupName;
    TextView tvAreaName;
    ImageView ivArrow;
    /**
     * Area popup, built anew on each open; kept so the item click can dismiss it.
     */
    QuickPopupWindow qpw;
    DeviceAdapter mAdapter;

    List<DeviceViewBean> mList = new ArrayList<>();
    /**
     * Snapshot of the ticked devices taken on Done; the member binds use exactly these, even if
     * ticks change afterwards.
     */
    List<DeviceViewBean> selectedList = new ArrayList<>();
    /**
     * One entry per zone, including zones with no eligible device.
     */
    List<AreaBean> areaList = new ArrayList<>();
    /**
     * Starts as a detached bean with isChecked false, so Done refuses until an area is picked;
     * after that it is the list entry itself, so its flag also colours the popup row.
     */
    AreaBean mAreaBean = new AreaBean();

    /**
     * Both taken from the first ticked device on Done; gw is reused for every member bind and for
     * the final XML refresh.
     */
    String etype;
    String gw;
    /**
     * Set on Done and cleared only on a failed modify, a network error or the 10-second timeout
     * with no binds started; while set, 4371 and 4401 events are handled and further Done taps are
     * refused.
     */
    boolean isAddGroup = false;
    /**
     * Epids of members whose 4401 reply has not arrived yet.
     */
    List<String> waitingList = new ArrayList<>();
    /**
     * Number of members sent, used for the progress text; it stays 0 until binding starts, which
     * the 10-second check relies on.
     */
    int waitingCount = 0;
    AffairManager mAffairManager;
    /**
     * Created on the main thread, so every runnable posted here runs on it.
     */
    Handler mHandler = new Handler();

    /**
     * If no further reply comes within 5 seconds, the members still waiting are reported as
     * failed, the device XML is refreshed and the screen closes.
     */
    Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            loadingDismiss();
            if (waitingList.size() > 0) {
                // Example: 5 members sent and 3 replies in, so 2 are reported as failed.
                BdToastUtil.show(String.format("%s台添加失败", waitingList.size()));
            }
            // The refresh runs whether all members replied or not.
            AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", gw, null);
            finish();
        }
    };

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_device_group;
    }

    @Override
    public void initView() {
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.tv_done).setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        etGroupName = findView(R.id.et_group_name);
        tvAreaName = findView(R.id.tv_area_name);
        tvAreaName.setOnClickListener(this);
        ivArrow = findView(R.id.iv_area_arrow);
        ivArrow.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Groups are created through the gateway, so Bluetooth direct mode has no way to do it.
        if (CommonToolUtils.isBleConnect()) {
            BdToastUtil.show("蓝牙直连模式下无法创建组");
            delayFinish();
            return;
        }
        // The lists are filled in handleData and the adapter is built from them in handleView;
        // there is no network step.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                initList();
            }

            @Override
            public void handleNetwork() {

            }

            @Override
            public void handleView() {
                initAdapter();
            }
        });
    }

    private void initList() {
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
        // With no home loaded, both lists stay empty and there is nothing to pick.
        if (homeBean == null) {
            return;
        }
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
                    // The zone entry is resolved through IndexUtil by epid; a missing device gives
                    // null, which isCandidate rejects.
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(zoneBean.getDeviceList().get(k).getEpid());
                    if (isCandidate(deviceViewBean)) {
                        // The bean comes from IndexUtil rather than being made here, so flags from
                        // an earlier use are reset.
                        deviceViewBean.setSelected(false);
                        deviceViewBean.setEnable(true);
                        mList.add(deviceViewBean);
                    }
                }
            }
        }
    }

    /**
     * The same filter as the member list of an existing group: no groups, nothing offline, no
     * etype 1, not the single-wire model and not inside the panels that do not support groups.
     */
    private boolean isCandidate(DeviceViewBean deviceViewBean) {
        if (deviceViewBean == null || !"0".equals(deviceViewBean.getGroupFlag())) {
            return false;
        }
        if (StringUtils.isEmpty(deviceViewBean.getGwMac()) || StringUtils.isEmpty(deviceViewBean.getEtype())) {
            return false;
        }
        if ("1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid()))) {
            return false;
        }
        // etype is read as hex, so "04" gives 4 and "0A" gives 10.
        int type = Integer.parseInt(deviceViewBean.getEtype(), 16);
        if (type == 0x01 || (type == 0x04 && "0x01048601".equals(deviceViewBean.getModel()))) {
            return false;
        }
        if (!CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
            return false;
        }
        // A device whose parent cannot be found counts as allowed.
        DeviceViewBean parent = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid()));
        return parent == null || !("0x010C8704".equals(parent.getModel())
                || "0x01FD8710".equals(parent.getModel())
                || "0x01FD8711".equals(parent.getModel()));
    }

    private void initAdapter() {
        mAdapter = new DeviceAdapter(R.layout.item_group_device, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DeviceViewBean bean = (DeviceViewBean) adapter.getItem(position);
                // Disabled rows only show why; they cannot be ticked.
                if (!bean.isEnable()) {
                    BdToastUtil.show("该设备无法一起加入该组");
                    return;
                }
                bean.setSelected(!bean.isSelected());
                // Recomputed after every tap, because unticking the leading device can hand the
                // lead to another row and change which rows match.
                updateEnable();
                // The whole list is redrawn, since any row's enable flag may have changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The first selected device fixes etype and gateway (and for etype 04 also the model); the
     * other devices stay selectable only if they match.
     */
    private void updateEnable() {
        // The lead is the first selected row in list order, not the first one tapped: tick row 5,
        // then row 2, and row 2 leads.
        DeviceViewBean first = null;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSelected()) {
                first = mList.get(i);
                break;
            }
        }
        for (int i = 0; i < mList.size(); i++) {
            DeviceViewBean data = mList.get(i);
            // Example: the lead has etype 04, model M and gateway G; a row with 04, G and model N
            // is disabled, while for etype 08 the model is ignored. With nothing selected, every
            // row is enabled again.
            boolean enable = first == null
                    || (first.getEtype().equals(data.getEtype()) && first.getGwMac().equals(data.getGwMac())
                    && (Integer.parseInt(first.getEtype(), 16) != 4 || StringUtils.isEmpty(first.getModel()) || first.getModel().equals(data.getModel())));
            data.setEnable(enable);
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_area_name:
            case R.id.iv_area_arrow:
                showAreaWindow();
                break;
            case R.id.tv_done:
                if (StringUtils.isEmpty(etGroupName.getText().toString())) {
                    BdToastUtil.show("请输入设备名称");
                    return;
                }
                if (!mAreaBean.isChecked) {
                    BdToastUtil.show("请选择区域");
                    return;
                }
                selectedList.clear();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isSelected()) {
                        selectedList.add(mList.get(i));
                    }
                }
                if (selectedList.size() <= 0) {
                    BdToastUtil.show("请选择设备");
                    return;
                }
                // Checked after the form checks, so an incomplete form never sets the guard.
                if (isAddGroup) {
                    BdToastUtil.show("点击过快");
                    return;
                }
                isAddGroup = true;
                // updateEnable has already limited the other ticks to this etype and gateway.
                etype = selectedList.get(0).getEtype();
                gw = selectedList.get(0).getGwMac();
                sendMqttAddGroupId(gw, etype);
                break;
        }
    }

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        // Events that come when no creation is running, or that have other types, are ignored.
        if (!isAddGroup || (event.getType() != 4371 && event.getType() != 4401)) {
            return;
        }
        // The content is cast to MqttResponse, and its param goes through a JSON round trip into
        // the bean class each case needs.
        String json = JSON.toJSONString(((MqttResponse) event.getContent()).getParam());
        switch (event.getType()) {
            // The gateway's reply to the group request carries the new group's epid.
            case 4371:
                MqttBleDeviceInfo addDef = JSON.parseObject(json, MqttBleDeviceInfo.class);
                // Name and area are read when the reply arrives, not when Done was pressed.
                modifyDevice(addDef.getEpid(), mAreaBean.areaId, etGroupName.getText().toString());
                break;
            // One reply per member bind.
            case 4401:
                MqttBleGroupAddDevResBean bean = JSON.parseObject(json, MqttBleGroupAddDevResBean.class);
                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(bean.getMemberEpid());
                // An epid unknown to IndexUtil is shown as the epid itself.
                String name = deviceViewBean == null ? bean.getMemberEpid() : deviceViewBean.getName();
                // Only states "1", "2" and "3" give a message; any other state passes silently,
                // but the member still counts as answered.
                switch (bean.getState()) {
                    case "1":
                        BdToastUtil.show(name + " 添加失败！");
                        break;
                    case "2":
                        BdToastUtil.show(name + "已存在");
                        break;
                    case "3":
                        BdToastUtil.show(name + " 加入组的数量，已达上限！");
                        break;
                }
                // Only the first reply for a waiting member counts; a duplicate or unknown epid
                // neither advances the progress nor resets the timer. Example: 4 sent and 3 left
                // gives 1/4 done.
                if (waitingList.remove(bean.getMemberEpid())) {
                    showLoading(String.format("已完成%s/%s", waitingCount - waitingList.size(), waitingCount));
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    mHandler.postDelayed(mTimeoutRunnable, 5000);
                }
                // When the last waiting member is removed, the timer is cancelled and the screen
                // closes.
                if (waitingList.size() <= 0) {
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    loadingDismiss();
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", gw, null);
                    finish();
                }
                break;
        }
    }

    private void sendMqttAddGroupId(String gw, String etype) {
        showLoading("创建群组中，请勿关闭");
        MqttBleRequestBase mqttInfo = MqttTools.getInstance(mActivity).getMqttAddGroupId(gw, etype);
        // The reply is expected back through onMoonEvent as type 4371.
        EventBus.getDefault().post(new MessageEvent(4609, mqttInfo));
        // Without a reply the request can be sent again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // waitingCount still 0 means binding never began, so the guard and the loading
                // view are released; once binds are running this does nothing.
                if (waitingCount == 0) {
                    isAddGroup = false;
                    loadingDismiss();
                }
            }
        }, 10000);
    }

    /**
     * Names the new group and puts it into the chosen area, then binds the members.
     */
    private void modifyDevice(final String groupEpid, String areaId, String groupName) {
        AoogeeApi.getInstance().modifyDeviceInfo(mActivity, groupEpid, areaId, groupName, "", new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                // Binding starts as soon as the refresh call returns.
                AoogeeApi.getInstance().updateXmlOnlyDeviceInfo(mActivity, null);
                bindMemberDeviceQueue(groupEpid, selectedList);
            }

            @Override
            public void onFailure(String code, Object object) {
                // Releasing the guard lets Done request a new group.
                loadingDismiss();
                isAddGroup = false;
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                isAddGroup = false;
            }
        });
    }

    private void bindMemberDeviceQueue(final String groupEpid, List<DeviceViewBean> list) {
        showLoading("正在加组中，请稍等");
        // A fresh list for each run, so epids from an earlier run cannot count.
        waitingList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            waitingList.add(list.get(i).getEpid());
        }
        waitingCount = waitingList.size();
        mAffairManager = new AffairManager();
        // Each affair restarts the 5-second timer and posts one bind request as type 4609;
        // matching 4401 replies restart the timer as well.
        mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object object) {
                mHandler.removeCallbacks(mTimeoutRunnable);
                mHandler.postDelayed(mTimeoutRunnable, 5000);
                DeviceViewBean bean = (DeviceViewBean) object;
                MqttBleRequestBase mqttInfo = MqttTools.getInstance(mActivity).getMqttAddDeviceToGroup(gw, groupEpid, bean.getEpid());
                EventBus.getDefault().post(new MessageEvent(4609, mqttInfo));
            }

            @Override
            public void affairDestroy() {

            }
        });
        // Each selected device is handed to AffairManager, which passes it on to doAffair.
        for (int i = 0; i < list.size(); i++) {
            mAffairManager.handleAffair(list.get(i));
        }
    }

    private void showAreaWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);
        RecyclerView rvArea = view.findViewById(R.id.recyclerView);
        AreaAdapter areaAdapter = new AreaAdapter(R.layout.item_scene_area, areaList);
        rvArea.setAdapter(areaAdapter);
        rvArea.setLayoutManager(new GridLayoutManager(mActivity, 2));
        areaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Unticks the previous area first so only one entry is highlighted; on the first
                // pick this touches the detached initial bean.
                mAreaBean.isChecked = false;
                mAreaBean = areaList.get(position);
                mAreaBean.isChecked = true;
                tvAreaName.setText(mAreaBean.floorName + " - " + mAreaBean.areaName);
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity).setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether the user picked an area or tapped outside.
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(findView(R.id.ll_area));
    }

    @Override
    protected void onDestroy() {
        // Removes both timeouts, so neither can toast or call finish after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * One zone with its floor; isChecked marks the current pick and sets the text colour in
     * AreaAdapter.
     */
    class AreaBean {
        private String floorId = "";
        private String floorName = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;
    }

    class DeviceAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public DeviceAdapter(int layoutResId, List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceViewBean item) {
            GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.getIconByEtypeModelWhite(item.getEtype(), item.getModel()), (ImageView) helper.getView(R.id.iv_icon));
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_area, item.getFloorName() + " " + item.getZoneName());
            // Disabled rows are dimmed to half opacity and show the forbid box, whatever their
            // selection.
            float alpha = item.isEnable() ? 1.0f : 0.5f;
            if (!item.isEnable()) {
                helper.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_forbid);
            } else if (item.isSelected()) {
                helper.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_selected);
            } else {
                helper.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_unsel);
            }
            helper.getView(R.id.iv_icon).setAlpha(alpha);
            helper.getView(R.id.tv_name).setAlpha(alpha);
            helper.getView(R.id.tv_area).setAlpha(alpha);
        }
    }

    class AreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public AreaAdapter(int layoutResId, List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaBean item) {
            helper.setText(R.id.tv, item.floorName + " - " + item.areaName);
            // The picked area shows orange and all others white.
            helper.setTextColorRes(R.id.tv, item.isChecked ? R.color.orange : R.color.white);
        }
    }
}
