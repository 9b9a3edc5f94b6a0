/*
 * Shows the locally saved BLE mesh nodes as a three-column grid and lets the user control one.
 * initData keeps nodes that have no epid, plus those whose matching device bean has hex type 2. A
 * tap opens a popup of on/off, lightness and colour-temperature commands sent to that node; a long
 * press opens a popup that sends a node reset. When the reset node is the directly connected one,
 * the next disconnect event removes it from the mesh service and from the saved mesh. The
 * action-bar button and the auto-login event send one broadcast on/off query and mark the listed
 * nodes offline.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.AppSettings;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.OnlineState;
import com.smarthome.aoogee.app.model.ble.SharedPreferenceHelper;
import com.smarthome.aoogee.app.model.ble.UnitConvert;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.access.BindingBearer;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.core.message.lighting.CtlTemperatureSetMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessSetMessage;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;

import java.util.ArrayList;
import java.util.List;

public class SearchBleConnectDeviceActivity extends BleBaseActivity {
    public static final String KEY_DEVICE_INFO = "key_device_info";
    RecyclerView recyclerView;
    BleDeviceAdapter mAdapter;

    QuickPopupWindow qpw;
    /**
     * Set on each tap or long press before a popup opens. onKickOutFinish removes whichever node
     * this holds when the disconnect event arrives, while the popup handlers use their own
     * nodeInfo parameter.
     */
    NodeInfo nodeInfo;
    /**
     * Loaded from local storage in initData and used only there; the other methods read the
     * application's mesh info instead.
     */
    MeshInfo meshInfo;
    /**
     * True only after a reset aimed at the directly connected node; the next DISCONNECTED event
     * clears it and runs onKickOutFinish once.
     */
    private boolean kickDirect;
    /**
     * Filtered subset of the saved nodes that backs the grid adapter; checkNodeOnlineState marks
     * these entries offline.
     */
    List<NodeInfo> nodeList = new ArrayList<>();
    MyActionBar myActionBar;


    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
    }


    @Override
    public void initView() {
        setStatus(this, Color.BLACK, false);
        recyclerView = findView(R.id.recyclerView);
        myActionBar = findView(R.id.myActionBar);
        // The right icon refreshes the list by querying online state; the toast appears whether or
        // not the query is actually sent.
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                BdToastUtil.show("刷新列表");
                checkNodeOnlineState();
            }
        });
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ble_device_list;
    }


    @Override
    public void initData() {
        meshInfo = MeshManagerUtils.getInstance().readMeshInfoLocal(mActivity);
        // Walks the saved nodes in order, so the grid keeps the saved mesh order.
        for (int i = 0; i < meshInfo.nodes.size(); i++) {
            String epid = meshInfo.nodes.get(i).getEpid();
            // A node with no epid is kept and later labelled with its mesh address.
            if (StringUtils.isEmpty(epid)) {
                nodeList.add(meshInfo.nodes.get(i));
            } else {
                DeviceViewBean devBean = IndexUtil.getDeviceByEpid(epid);
                if (devBean != null) {
                    // Etype is parsed as hex, so "2" or "02" keeps the node while "12" (18) drops
                    // it, and a non-hex etype throws NumberFormatException out of initData. A node
                    // whose epid matches no device bean is skipped.
                    if (2 == Integer.parseInt(devBean.getEtype(), 16)) {
                        nodeList.add(meshInfo.nodes.get(i));
                    }
                }
            }
        }
        mAdapter = new BleDeviceAdapter(R.layout.item_ble_device, nodeList);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                nodeInfo = (NodeInfo) adapter.getItem(position);
                showDeviceControlPop(nodeInfo);
            }
        });
        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                nodeInfo = (NodeInfo) adapter.getItem(position);
                showDeviceMeshCtrlPop(nodeInfo);
                return true;
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The count check keeps a second SpaceItemDecoration of 8 from stacking if initData runs
        // again on the same view.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
    }

    /**
     * 灯开关
     *
     * @param nodeInfo
     */
    private void showDeviceControlPop(NodeInfo nodeInfo) {
        // The labels double as the switch keys below, so renaming one here needs the same change
        // to its case.
        List<String> constFsetList = new ArrayList<>();
        constFsetList.add("开");
        constFsetList.add("关");
        constFsetList.add("亮度10%");
        constFsetList.add("亮度60%");
        constFsetList.add("亮度100%");
        constFsetList.add("色温10%");
        constFsetList.add("色温80%");


        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_search_device_detail, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        BleCtrlAdapter menuAdapter = new BleCtrlAdapter(R.layout.item_text, constFsetList);
        menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String keys = (String) adapter.getItem(position);
                int address = nodeInfo.meshAddress;
                // The default app key index comes from the application's mesh info, not the
                // meshInfo field.
                MeshInfo meshInfo = MyApplication.getInstance().getMeshInfo();
                int appKeyIndex = meshInfo.getDefaultAppKeyIndex();
                switch (keys) {
                    case "开":
                        // Value 1 turns the node on. The next two arguments follow
                        // ONLINE_STATUS_ENABLE: they are true and 1 when it is false, and false
                        // and 0 when it is true.
                        OnOffSetMessage on = OnOffSetMessage.getSimple(address,
                                appKeyIndex, 1,
                                !AppSettings.ONLINE_STATUS_ENABLE,
                                !AppSettings.ONLINE_STATUS_ENABLE ? 1 : 0);
                        MeshService.getInstance().sendMeshMessage(on);
                        break;
                    case "关":
                        OnOffSetMessage off = OnOffSetMessage.getSimple(address,
                                appKeyIndex, 0,
                                !AppSettings.ONLINE_STATUS_ENABLE,
                                !AppSettings.ONLINE_STATUS_ENABLE ? 1 : 0);
                        MeshService.getInstance().sendMeshMessage(off);
                        break;
                    case "亮度10%":
                        // Each lightness case differs only in the percentage handed to
                        // UnitConvert.lum2lightness before sending, and goes to the node's own
                        // address.
                        LightnessSetMessage lightnessSetes10 = LightnessSetMessage.getSimple(address,
                                appKeyIndex,
                                UnitConvert.lum2lightness(10), false, 0);
                        MeshService.getInstance().sendMeshMessage(lightnessSetes10);
                        break;
                    case "亮度60%":
                        LightnessSetMessage lightnessSetes60 = LightnessSetMessage.getSimple(address,
                                appKeyIndex,
                                UnitConvert.lum2lightness(60), false, 0);
                        MeshService.getInstance().sendMeshMessage(lightnessSetes60);
                        break;
                    case "亮度100%":
                        LightnessSetMessage lightnessSetes100 = LightnessSetMessage.getSimple(address,
                                appKeyIndex,
                                UnitConvert.lum2lightness(100), false, 0);
                        MeshService.getInstance().sendMeshMessage(lightnessSetes100);
                        break;
                    case "色温10%":
                        // Colour temperature goes to the address after the node's own, e.g. a node
                        // at 5 gets it at 6, with the percentage converted by temp100ToTemp.
                        int tempAddress10 = address + 1;
                        CtlTemperatureSetMessage tempSetMessage10 = CtlTemperatureSetMessage.getSimple(tempAddress10,
                                appKeyIndex,
                                UnitConvert.temp100ToTemp(10), 0, false, 0);
                        MeshService.getInstance().sendMeshMessage(tempSetMessage10);
                        break;

                    case "色温80%":
                        int tempAddress80 = address + 1;
                        CtlTemperatureSetMessage tempSetMessage80 = CtlTemperatureSetMessage.getSimple(tempAddress80,
                                appKeyIndex,
                                UnitConvert.temp100ToTemp(80), 0, false, 0);
                        MeshService.getInstance().sendMeshMessage(tempSetMessage80);
                        break;

                    default:
                        break;
                }
                // Any label, matched or not, closes the popup; qpw is rebuilt on every menu open,
                // so this closes the current one.
                qpw.dismiss();
            }
        });
        recyclerView.setAdapter(menuAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Builds a wrap-content popup centred on the activity's parent view; it replaces the qpw
        // reference held before.
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * 灯退网
     *
     * @param nodeInfo
     */
    private void showDeviceMeshCtrlPop(NodeInfo nodeInfo) {
        List<String> meshCtrlSetList = new ArrayList<>();
        meshCtrlSetList.add("退网");

        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_search_device_detail, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        BleMeshCtrlAdapter menuAdapter = new BleMeshCtrlAdapter(R.layout.item_text, meshCtrlSetList);
        menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String keys = (String) adapter.getItem(position);
                switch (keys) {
                    case "退网":
                        // The reset goes to the node first. kickDirect then records whether it was
                        // the directly connected node; only then does the next DISCONNECTED event
                        // in performed() remove it locally.
                        NodeResetMessage nodeResetMessage = new NodeResetMessage(nodeInfo.meshAddress);
                        MeshService.getInstance().sendMeshMessage(nodeResetMessage);
                        kickDirect = nodeInfo.meshAddress == MeshService.getInstance().getDirectConnectedNodeAddress();
                        break;
                    case "上传到云":

                        break;
                    case "reBind":
                        break;

                    default:
                        break;
                }
                qpw.dismiss();
            }
        });
        recyclerView.setAdapter(menuAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }


    class BleDeviceAdapter extends BaseQuickAdapter<NodeInfo, BaseViewHolder> {

        public BleDeviceAdapter(int layoutResId, @Nullable List<NodeInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, NodeInfo item) {
            // Rows with an epid show the device bean's name; others show the mesh address as
            // decimal text, e.g. 3 becomes "3".
            String epid = item.getEpid();
            if (StringUtils.isEmpty(epid)) {
                holder.setText(R.id.tv, String.valueOf(item.meshAddress));
            } else {
                // Rows kept by initData had a bean for their epid at that time, so this lookup
                // relies on the index still holding it.
                DeviceViewBean devBean = IndexUtil.getDeviceByEpid(epid);
                holder.setText(R.id.tv, String.valueOf(devBean.getName()));
            }

            // Online state is only logged; the cell shows the label alone.
            Log.i(TAG, "convert: " + item.getOnlineState());
        }
    }

    /**
     * Text-only menu adapter for the control popup; each label fills R.id.tv.
     */
    class BleCtrlAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public BleCtrlAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String s) {
            holder.setText(R.id.tv, s);
        }
    }

    /**
     * Same text-only rendering, used for the reset popup.
     */
    class BleMeshCtrlAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public BleMeshCtrlAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String s) {
            holder.setText(R.id.tv, s);
        }
    }

    /**
     * 配网成功，保存节点并绑定appkey
     *
     * @param deviceInfo
     */
    private void onProvisionSuccess(ProvisioningDevice deviceInfo, NodeInfo nodeInfo) {
        // Uses the application's mesh info, so the saved mesh updated here is the one the other
        // handlers read.
        MeshInfo meshInfo = MyApplication.getInstance().getMeshInfo();
        // The capability's element count, cast to byte, is stored on the node and passed to
        // increaseProvisionIndex, so both see the same value.
        byte elementCount = (byte) deviceInfo.getDeviceCapability().eleNum;

        nodeInfo.elementCnt = elementCount;
        nodeInfo.deviceKey = deviceInfo.getDeviceKey();
        // The node is tied to the default net key's index before it is inserted.
        nodeInfo.netKeyIndexes.add(meshInfo.getDefaultNetKey().index);

        meshInfo.insertDevice(nodeInfo);
        meshInfo.increaseProvisionIndex(elementCount);

        // Saved before binding starts, so the node stays in the stored mesh even if the later
        // binding step fails.
        meshInfo.saveOrUpdate(mActivity);

        //蓝牙配网自动绑定appkey
        SharedPreferenceHelper.isPrivateMode(mActivity);

        // Binding uses the default app key over GATT only, with default-bound off on both the node
        // and the binding device.
        nodeInfo.setDefaultBind(false);
        int appKeyIndex = meshInfo.getDefaultAppKeyIndex();
        BindingDevice bindingDevice = new BindingDevice(nodeInfo.meshAddress, nodeInfo.deviceUUID, appKeyIndex);
        bindingDevice.setDefaultBound(false);
        bindingDevice.setBearer(BindingBearer.GattOnly);
        MeshService.getInstance().startBinding(new BindingParameters(bindingDevice));
    }

    /**
     * 检查节点的在线状态
     */
    private void checkNodeOnlineState() {
        // 0xFFFF is the Bluetooth Mesh all-nodes address, so one on/off get reaches every node in
        // the network.
        OnOffGetMessage message = OnOffGetMessage.getSimple(
                0xFFFF,
                MyApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex(),
                0);
        int cnt = MeshService.getInstance().sendMeshMessage(message);
        // Only a return of 0 counts as sent. In that case every listed node is set OFFLINE and the
        // grid is redrawn; any other value leaves the states as they were.
        boolean sendSuccess = cnt == 0;
        if (sendSuccess) {
            for (NodeInfo nodeInfo : nodeList) {
                nodeInfo.setOnlineState(OnlineState.OFFLINE);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
        // The base handling runs first, then this screen reacts according to the event type
        // string.
        super.performed(event);
        String eventType = event.getType();
        switch (eventType) {
            case "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED":
                // kickDirect is cleared before the removal, so a later disconnect cannot remove
                // the node a second time.
                if (kickDirect) {
                    kickDirect = false;
                    onKickOutFinish();
                }
                // Every disconnect puts the mesh service into idle, whether or not a reset caused
                // it.
                MeshService.getInstance().idle(true);
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN"://直连节点自动登录，查询后继续刷新列表
                // No break follows, so after the query this case falls through to the redraw
                // shared with the connect, status and reset events.
                checkNodeOnlineState();
            case "com.telink.sig.mesh.CONNECT_SUCCESS":
            case "com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED":
            case "com.telink.sig.mesh.EVENT_TYPE_MESH_RESET":
            case "com.telink.sig.mesh.EVENT_TYPE_LOCAL_MESH_RESET":
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_NO_LOGIN":
                BdToastUtil.show("正在连接蓝牙");
                break;
            default:
                break;
        }
    }

    /**
     * 退网
     */
    private void onKickOutFinish() {
        // Removes the node from the mesh service and from the application's saved mesh, then
        // persists the mesh; nodeList and the grid are not updated here.
        MeshService.getInstance().removeDevice(nodeInfo.meshAddress);


        MeshInfo meshInfo = MyApplication.getInstance().getMeshInfo();
        meshInfo.removeDeviceByMeshAddress(nodeInfo.meshAddress);
        meshInfo.saveOrUpdate(mActivity);

    }


    @Override
    protected void bleOn() {
        super.bleOn();
    }

    @Override
    protected void bleTurningOn() {
        super.bleTurningOn();
    }

    @Override
    protected void bleOff() {
        super.bleOff();
    }

    @Override
    public void viewClickEvent(View v) {

    }


}
