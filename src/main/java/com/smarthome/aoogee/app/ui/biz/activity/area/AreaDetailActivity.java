/*
 * Shows one area passed in through the launch bundle: its devices in a two-column grid, each with
 * a visibility switch, plus a room rename action and a per-area shortcut confirm-flag toggle.
 * initParams reads the area bean, initView binds views and click listeners, and initData filters
 * the area's devices from IndexUtil, builds the adapter and resolves the shortcut state from the
 * cache or the server. initData dereferences bean and the views, so it relies on initParams and
 * initView having run first. Every change goes through an AoogeeApi callback, and only a
 * successful reply updates the IndexUtil caches, the views and, for a rename, the activity result.
 */
package com.smarthome.aoogee.app.ui.biz.activity.area;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.ShortcutListResBean;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.GetAreaListResBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.ShortcutHttpBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AreaDetailActivity extends BaseSupportActivity {
    /**
     * Bundle key under which the caller supplies the area bean that initParams reads.
     */
    public static final String AREA_DETAIL_BEAN = "areaDetailBean";
    /**
     * Result-intent extra key that carries the renamed area bean back to the caller.
     */
    public static final String AREA_BEAN = "area_bean";
    /**
     * Area shown on this screen; it is null when the bundle lacked AREA_DETAIL_BEAN, and initView
     * then shows placeholder text.
     */
    GetAreaListResBean.FloorListBean.AreaListBean bean;
    /**
     * The adapter is built on this same list instance, so it must be filled in initData before
     * initAdapter runs.
     */
    List<DeviceViewBean> deviceViewBeanList = new ArrayList<>();
    TextView tvTitle;
    TextView tvRoomName;
    HomeBean homeBean;
    MyLoadStateView myLoadStateView;
    RecyclerView recyclerView;
    DeviceHiddenAdapter mAdapterDevice;
    /**
     * True when the filtered device list was empty at the time the adapter was created.
     */
    boolean isEmpty;
    ImageView ivShortcutCheck;
    /**
     * Current shortcut state for the area, read by viewClickEvent. initData sets it to a default
     * bean on a cache miss, and each successful list fetch or save replaces it.
     */
    ShortcutHttpBean shortcutHttpBean;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        // Event type 9 only triggers a redraw, so every visible switch re-reads its hidden flag
        // from IndexUtil.
        if (messageEvent.getType() == 9) {
            if (mAdapterDevice != null)
                mAdapterDevice.notifyDataSetChanged();
        }
    }

    /**
     * Binds each grid cell: an icon chosen by hex etype and model, the device name, and a
     * visibility switch.
     */
    class DeviceHiddenAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public DeviceHiddenAdapter(int layoutResId, List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DeviceViewBean deviceViewBean) {
            // etype is a hex string, so "0E" parses to 14 and "02" parses to 2.
            int etypeTemp = Integer.parseInt(deviceViewBean.getEtype(), 16);
            try {
                // The first matching branch wins: etype 14 uses a white asset keyed by etype plus
                // separator plus ctype, and etype 2 uses a per-device icon. One fixed model uses
                // the remote-controller icon, and etype 3 uses the curtain icon except for one
                // model. Every other device falls to the generic white icon, so a model check only
                // applies when etype is neither 14 nor 2.
                if (etypeTemp == 14) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.deviceIconMap_white.get(deviceViewBean.getEtype() +
                            AppConfig.SEPARATOR_UNDERLINE + deviceViewBean.getCtype()), holder.getView(R.id.iv_icon));
                } else if (etypeTemp == 2) {
                    holder.setImageResource(R.id.iv_icon, CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath());
                } else if ("0x010A8601".equals(deviceViewBean.getModel())) {
                    holder.setImageResource(R.id.iv_icon, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath());
                } else if (etypeTemp == 3 && !"0x01038601".equals(deviceViewBean.getModel())) {
                    holder.setImageResource(R.id.iv_icon, CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel()), holder.getView(R.id.iv_icon));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.setText(R.id.tv_name, deviceViewBean.getName());
            try {
                // The switch reflects the hidden flag of the IndexUtil device for this epid, not
                // the flag on the adapter item. "0" shows the orange on-image. If the lookup
                // yields null, the NullPointerException is caught and the holder keeps whatever
                // switch image it already had.
                if ("0".equals(IndexUtil.getDeviceByEpid(deviceViewBean.getEpid()).getHidden())) {
                    holder.setImageResource(R.id.iv_show, R.mipmap.icon_switch_on_orange);
                } else {
                    holder.setImageResource(R.id.iv_show, R.mipmap.icon_switch_off);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);
        // The bean comes back as a Serializable cast to the area type; it is null if the key is
        // absent.
        bean = (GetAreaListResBean.FloorListBean.AreaListBean) parms.getSerializable(AREA_DETAIL_BEAN);
    }

    @Override
    public void initView() {
        tvTitle = findView(R.id.tv_title);
        tvRoomName = findView(R.id.tv_room_name);
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null bean falls back to placeholder title and room text.
        if (bean != null) {
            tvTitle.setText(bean.getAreaName());
            tvRoomName.setText(bean.getAreaName());
        } else {
            tvTitle.setText("房间");
            tvRoomName.setText("-");
        }
        // These listeners are this activity, so their clicks are routed to viewClickEvent.
        findView(R.id.ll_add_device).setOnClickListener(this);
        findView(R.id.ll_remove_device).setOnClickListener(this);
        findView(R.id.ll_room_name).setOnClickListener(this);

        recyclerView = findView(R.id.recyclerView);
        myLoadStateView = findView(R.id.myLoadStateView);
        ivShortcutCheck = findView(R.id.iv_shortcut_check);
        ivShortcutCheck.setOnClickListener(this);
    }

    @Override
    public void initData() {
        homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
        // Keeps every device whose hex etype is not 1 and that is not a group, so etype "01" is
        // dropped and "02" is kept when it is not a group.
        List<DeviceViewBean> deviceListByZoneId = IndexUtil.getDeviceListByZoneId(bean.getAreaIndex());
        for (int i = 0; i < deviceListByZoneId.size(); i++) {
            DeviceViewBean deviceViewBean = deviceListByZoneId.get(i);
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            if (etype != 1) {
                if (!deviceViewBean.isGroup()) {
                    deviceViewBeanList.add(deviceViewBean);
                }
            }
        }
        myLoadStateView.showLoadStateView(0);
        initAdapter();
        // On a cache miss a default bean holding only the area index is created, so the toggle
        // always has an object. The server list is then fetched to replace it.
        ShortcutHttpBean shortcutHttpBeanByZoneId = IndexUtil.getShortcutHttpBeanByZoneId(bean.getAreaIndex());
        shortcutHttpBean = shortcutHttpBeanByZoneId;
        if (shortcutHttpBean != null) {
            if ("1".equals(shortcutHttpBean.getConfirmFlag())) {
                ivShortcutCheck.setImageResource(R.mipmap.icon_switch_on_orange);
            } else {
                ivShortcutCheck.setImageResource(R.mipmap.icon_switch_off);
            }
        } else {
            shortcutHttpBean = new ShortcutHttpBean(bean.getAreaIndex());
            postShortcutSceneList(bean.getAreaIndex());
        }
    }

    private void initAdapter() {
        isEmpty = deviceViewBeanList.size() == 0;
        mAdapterDevice = new DeviceHiddenAdapter(R.layout.item_device_list_hidden, deviceViewBeanList);
        recyclerView.setAdapter(mAdapterDevice);
        // The guard stops spacing from stacking if initAdapter runs again on the same
        // RecyclerView, since every added decoration would add its 8 again.
        if (recyclerView.getItemDecorationCount() == 0) {
            SpaceItemDecoration itemDecoration = new SpaceItemDecoration(8);
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        // Only these two child views trigger the listener below, and the switch below tells them
        // apart.
        mAdapterDevice.addChildClickViewIds(R.id.iv_show, R.id.view_grid_content);
        mAdapterDevice.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                DeviceViewBean item = (DeviceViewBean) baseQuickAdapter.getItem(i);
                switch (view.getId()) {
                    case R.id.iv_show:
                        // The current state is read from the adapter item. For example, a hidden
                        // value of "0" (shown) gives isGone true, which requests "1", so each tap
                        // toggles the state.
                        modifyDeviceHidden(item.getEpid(), item.getHidden().equals("0"));
                        break;
                    case R.id.view_grid_content:
                        // Opens the device page in FullFrameLayoutActivity, passing the device and
                        // two false flags under the keys that page reads.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_device_bean", item);
                        bundle.putBoolean("is_pop", false);
                        bundle.putBoolean("is_preset", false);
                        startActivity(FullFrameLayoutActivity.class, bundle);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void modifyRoomNameDialog() {
        // Edit dialog prefilled with the current area name. Confirm closes the dialog before
        // sending the rename, and an empty entry only shows a toast.
        BdDialogUtil.createEditTextDialog(mActivity,
                "修改房间名称", "确定", "取消", "请输入房间名称",
                bean.getAreaName(), new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String editText) {
                        BdDialogUtil.cancel();
                        modifyRoom(bean.getFloorIndex(), bean.getAreaIndex(), editText);
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入楼层名称");
                    }
                }).show();
    }

    /**
     * The local title, both text views and the bean change only after the server accepts the name.
     * A failure shows a toast, and a network error leaves everything as it was.
     */
    private void modifyRoom(String floorId, String roomId, String roomName) {
        AoogeeApi.getInstance().modifyRoom(mActivity, floorId, roomId, roomName,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String path, Object entityBase) throws Exception {
                        tvTitle.setText(roomName);
                        tvRoomName.setText(roomName);
                        bean.setAreaName(roomName);
                        Intent intent = new Intent();
                        intent.putExtra(AREA_BEAN, bean);
                        // setResult only records the bean under AREA_BEAN; the caller receives it
                        // when this activity finishes.
                        setResult(RESULT_OK, intent);
                    }

                    @Override
                    public void onFailure(String path, Object entityBase) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    /**
     * A status of "0" takes the success path, and any other status shows the server's message.
     * Each returned entry is cached under its own area index and becomes the current bean with the
     * switch image updated, so when several entries come back the last one wins.
     */
    private void postShortcutSceneList(String areaId) {
        AoogeeApi.getInstance().postConvenientList(mActivity, areaId,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String path, Object entityBase) throws Exception {
                        EntityBase222 entityBase222 = (EntityBase222) entityBase;
                        if ("0".equals(entityBase222.getStatus())) {
                            // The same response object is cast twice: first as EntityBase222 to
                            // read the status, then as ShortcutListResBean to read its data list.
                            ShortcutListResBean shortcutListResBean = (ShortcutListResBean) entityBase;
                            for (int i = 0; i < shortcutListResBean.getData().size(); i++) {
                                ShortcutHttpBean shortcutHttpBean = shortcutListResBean.getData().get(i);
                                IndexUtil.addShortcutBeanByZoneId(shortcutHttpBean.getAreaIndex(), shortcutHttpBean);
                                AreaDetailActivity.this.shortcutHttpBean = shortcutHttpBean;
                                if ("1".equals(shortcutHttpBean.getConfirmFlag())) {
                                    ivShortcutCheck.setImageResource(R.mipmap.icon_switch_on_orange);
                                } else {
                                    ivShortcutCheck.setImageResource(R.mipmap.icon_switch_off);
                                }
                            }
                        } else {
                            BdToastUtil.show(entityBase222.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String path, Object entityBase) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    /**
     * On success a fresh bean holding only the area index and the new flag replaces both the
     * cached entry and the current bean. The switch image then follows the flag that was sent.
     */
    private void postShortcutSave(String confirmFlag) {
        AoogeeApi.getInstance().postConvenientSave(mActivity, bean.getAreaIndex(), confirmFlag,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String path, Object entityBase) throws Exception {
                        EntityBase222 entityBase222 = (EntityBase222) entityBase;
                        if ("0".equals(entityBase222.getStatus())) {
                            BdToastUtil.show("保存成功");
                            ShortcutHttpBean shortcutHttpBean = new ShortcutHttpBean(bean.getAreaIndex());
                            shortcutHttpBean.setConfirmFlag(confirmFlag);
                            IndexUtil.addShortcutBeanByZoneId(bean.getAreaIndex(), shortcutHttpBean);
                            AreaDetailActivity.this.shortcutHttpBean = shortcutHttpBean;
                            if ("1".equals(confirmFlag)) {
                                ivShortcutCheck.setImageResource(R.mipmap.icon_switch_on_orange);
                            } else {
                                ivShortcutCheck.setImageResource(R.mipmap.icon_switch_off);
                            }
                        } else {
                            BdToastUtil.show(entityBase222.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String path, Object entityBase) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    /**
     * isGone true sends "1" and false sends "0". A device-info update is only requested after the
     * server accepts the change.
     */
    private void modifyDeviceHidden(String epid, boolean isGone) {
        AoogeeApi.getInstance().modifyIsHidden(mActivity, epid, isGone ? "1" : "0",
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String path, Object entityBase) throws Exception {
                        EntityBase222 entityBase222 = (EntityBase222) entityBase;
                        // Updating the IndexUtil device lets convert, which reads that cache, show
                        // the new switch state without a refetch.
                        IndexUtil.getDeviceByEpid(epid).setHidden(isGone ? "1" : "0");
                        if (mAdapterDevice != null) {
                            mAdapterDevice.notifyDataSetChanged();
                        }
                        // Events 23 and 10 are posted only when this second request also succeeds;
                        // its failure and network-error callbacks do nothing.
                        AoogeeApi.getInstance().updateXmlOnlyDeviceInfo(mActivity, new RequestCallBack() {
                            @Override
                            public void onSuccess(String path, Object entityBase) throws Exception {
                                EventBus.getDefault().post(new MessageEvent(23, null));
                                EventBus.getDefault().post(new MessageEvent(10, null));
                            }

                            @Override
                            public void onFailure(String path, Object entityBase) {

                            }

                            @Override
                            public void onNetworkError() {

                            }
                        });
                    }

                    @Override
                    public void onFailure(String path, Object entityBase) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    /**
     * Posts an MQTT control request for the given device property.
     */
    public void sendMqttControlDevMsg(String epid, String oid, String val) {
        // MqttTools builds the request from the epid, value and oid. The request is then posted on
        // EventBus as event 4612 for a subscriber to send.
        MqttTools mqttTools = MqttTools.getInstance(mActivity);
        MqttRequestControl mqttRequestControl = mqttTools.getMqttRequestControl(epid, val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }


    /**
     * Posts an MQTT power control request based on the device's current state.
     */
    private void sendControlData(DeviceViewBean deviceViewBean) {
        // Reads this device's current state for key "1" and passes it to the power request
        // builder, which gets the same 4612 EventBus post.
        String dpValue = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
        MqttTools mqttTools = MqttTools.getInstance(mActivity);
        MqttRequestControl mqttRequestControl = mqttTools.getMqttRequestControl_powerDev(deviceViewBean.getEpid(), dpValue);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    @Override
    public void viewClickEvent(View view) {
        // Only the room-name row and the shortcut switch are handled here.
        switch (view.getId()) {
            case R.id.ll_room_name:
                modifyRoomNameDialog();
                break;
            case R.id.iv_shortcut_check:
                // A flag of "1" sends "0", and any other value, including null on a fresh default
                // bean, sends "1". The switch image only changes once the save succeeds.
                if ("1".equals(shortcutHttpBean.getConfirmFlag())) {
                    postShortcutSave("0");
                } else {
                    postShortcutSave("1");
                }
                break;
        }
    }

    @Override
    public int getLayoutResourceId() {
        // Layout inflated for this screen, holding the title, room name row, shortcut switch,
        // load-state view and grid that initView binds.
        return R.layout.activity_area_detail;
    }
}
