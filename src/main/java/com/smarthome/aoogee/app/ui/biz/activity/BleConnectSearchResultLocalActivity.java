/*
 * Adds BLE mesh devices found by a scan to the home network, one device at a time, and manages
 * them once they are added. A row's add button starts mesh provisioning on the tracked device nd.
 * performed then receives the provisioning and binding events and moves nd through its
 * NetworkingState values, saving the mesh data and asking the platform for an epid. Rows that have
 * an epid also get a test toggle, a rename and an area change; each of these sends a platform
 * request and updates the matching row on success. Leaving the screen uploads the mesh keys, IV
 * index and sequence number.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.UpdateSecKeysReqBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.CertCacheService;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NetworkingDevice;
import com.smarthome.aoogee.app.model.ble.NetworkingState;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.PrivateDevice;
import com.smarthome.aoogee.app.model.ble.SharedPreferenceHelper;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.access.BindingBearer;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.config.ModelPublicationSetMessage;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.ModelPublication;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.util.BleCacheUtil;
import com.telink.ble.mesh.util.MeshLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists BLE mesh devices found by a scan and runs each one through provisioning, app-key binding
 * and the time publication step. It also reports the device to the platform, renames it and moves
 * it to another area. Only one device is tracked at a time, in the field nd, so the add button is
 * ignored while that device is still provisioning or binding.
 */
public class BleConnectSearchResultLocalActivity extends BleBaseActivity {

    public static final String KEY_DATA_LIST = "key_data_list";

    RecyclerView recyclerView;
    SearchResultAdapter mAdapter;
    /**
     * Rows shown by the list. initData replaces it with the shared networking-device list, and
     * that same list is then given to the adapter, so its indexes match adapter positions;
     * updateNodeItem relies on this.
     */
    List<NetworkingDevice> mList = new ArrayList<>();
    LoginInfo loginInfo;
    MeshInfo meshInfo;
    MyActionBar myActionBar;
    /**
     * The one device currently being added. The provisioning and binding handlers act on this
     * field rather than on the device the event carries, and the add button refuses any new device
     * while this one is PROVISIONING or BINDING.
     */
    NetworkingDevice nd;
    /**
     * Flat list of every floor zone. initAreaData builds it once and the area popup shares it; the
     * popup rewrites each entry's isChecked flag every time it opens.
     */
    List<AreaBean> areaList = new ArrayList<>();
    /**
     * Area popup, kept so that a second open request can be refused while it is still showing.
     */
    QuickPopupWindow areaPw;

    private final PrivateDevice[] targetDevices = PrivateDevice.values();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Created lazily in startProvision; startAdvertise and the re-add dialog in onKeyBindFail post
     * delayed tasks to it as well.
     */
    Handler mHandler;
    /**
     * Holds the most recently posted delayed task, either the advertising stop or the reprovision
     * retry; each post overwrites it.
     */
    Runnable mRunnable;
    /**
     * Provisioning timeout task, posted on the begin event and removed on either the success or
     * the fail event.
     */
    Runnable rProvision;
    /**
     * Rename dialog, kept so modifyDeviceName can close it after a successful reply.
     */
    MyDialog myDialog;

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        // Event type 10 only triggers a full redraw of the list; the base class still sees every
        // event first.
        switch (event.getType()) {
            case 10:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        if (mList == null) {
            mList = new ArrayList<>();
        }

        // Registers this screen with the application-wide dispatcher for three fast-provisioning
        // event types; performed below switches on the provisioning and binding event types.
        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_FAST_PROVISIONING_ADDRESS_SET", this);
        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_FAST_PROVISIONING_FAIL", this);
        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_FAST_PROVISIONING_SUCCESS", this);
    }

    @Override
    public void initView() {
        setStatus(BleConnectSearchResultLocalActivity.this, getResources().getColor(R.color.color_060606), false);

        myActionBar = findView(R.id.myActionBar);
        recyclerView = findView(R.id.recyclerView);
        myActionBar.setRightText("完成");
        // Done posts bus event 16402 and then uploads the keys with isSave true, so the screen
        // closes only after the platform replies with status "0".
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                EventBus.getDefault().post(new MessageEvent(16402, null));
                updateSecKeys(meshInfo, true);
            }
        });
    }

    @Override
    public void initData() {
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        // Mesh data is loaded per home id, so loginInfo must already be stored. meshInfo is where
        // provisioning takes its next address, OOB values and keys from.
        meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        List<NetworkingDevice> nds = CommonToolUtils.getNetworkingDeviceList();
        if (nds == null) {
            mList = new ArrayList<>();
        } else {
            mList = nds;
        }

        // The adapter must be built after mList is final. The Bluetooth adapter is fetched here so
        // that a later delete can advertise.
        initAdapter();
        initBluetoothAdapter();
        initAreaData();
    }

    /**
     * Flattens floors and zones into areaList. With two floors "1F" and "2F", the zone "Kitchen"
     * on 1F is named "1F - Kitchen"; with a single floor it is just "Kitchen". A missing home bean
     * closes the screen after a toast and leaves areaList empty.
     */
    private void initAreaData() {
        HomeBean mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);

        if (mHomeBean == null) {
            delayFinish();
            BdToastUtil.show("xml配置文件为空，请检查");
            return;
        }

        AreaBean ab;
        int size = mHomeBean.getFloorBeanList().size();
        FloorBean floorBean;
        ZoneBean zoneBean;
        int areaSize;
        for (int i = 0; i < size; i++) {
            areaSize = mHomeBean.getFloorBeanList().get(i).getmZoneList().size();
            floorBean = mHomeBean.getFloorBeanList().get(i);
            for (int j = 0; j < areaSize; j++) {
                zoneBean = floorBean.getmZoneList().get(j);
                ab = new AreaBean();

                if (size > 1)
                    ab.areaName = floorBean.getName() + " - " + zoneBean.getName();
                else
                    ab.areaName = zoneBean.getName();

                ab.floorId = floorBean.getId();
                ab.areaId = zoneBean.getId();
                areaList.add(ab);
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ble_connect_search_device_result;
    }

    @Override
    public void viewClickEvent(View v) {

    }

    /**
     * Binds mList to the row adapter and wires the five clickable child views of each row to their
     * actions.
     */
    private void initAdapter() {
        mAdapter = new SearchResultAdapter(R.layout.item_ble_connect_result, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The count check keeps the 8-unit spacing from stacking if this runs again on the same
        // RecyclerView. Turning off change animations lets rows refreshed by notifyItemChanged
        // redraw without a cross-fade.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.addChildClickViewIds(R.id.tv_btn, R.id.tv_name, R.id.ll_area, R.id.iv_test, R.id.tv_del);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, @NonNull View view, int position) {
                NetworkingDevice nd = (NetworkingDevice) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_test:
                        testCmd(nd);
                        break;
                    case R.id.ll_area:
                        //修改区域
                        updateDeviceArea(nd, view);
                        break;
                    case R.id.tv_btn:
                        // The field nd, not the tapped row, decides whether a new add may start. A
                        // device still in PROVISIONING or BINDING blocks every other row as well.
                        NetworkingDevice current = BleConnectSearchResultLocalActivity.this.nd;
                        if (current != null && (current.state == NetworkingState.PROVISIONING || current.state == NetworkingState.BINDING)) {
                            break;
                        }
                        showLoading("加网中...");
                        // The tapped device becomes the tracked one before provisioning starts,
                        // because every event handler reads nd.
                        BleConnectSearchResultLocalActivity.this.nd = nd;
                        startProvision(nd);
                        adapter.notifyItemChanged(position);
                        break;
                    case R.id.tv_name:
                        updateDeviceName(nd);
                        break;
                    case R.id.tv_del:
                        // Delete sits in the swipe menu, which convert enables only for BIND_FAIL
                        // rows. The menu is closed before the confirmation dialog appears.
                        SwipeMenuLayout sml = (SwipeMenuLayout) adapter.getViewByPosition(position, R.id.sml);
                        sml.quickClose();
                        BdDialogUtil.textDialogBlack(mActivity, "是否要退网？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                NetworkingDevice mNd = (NetworkingDevice) adapter.getItem(position);
                                // Confirming advertises a channel 1, value 1 packet carrying the
                                // device MAC. It resets the row to IDLE so it shows an enabled add
                                // button again, and drops the node from the mesh by its address.
                                startAdvertise(mNd.nodeInfo.getDevMac(), 1, 1);
                                mNd.state=NetworkingState.IDLE;
                                //从网络中删除这个设备
                                MeshService.getInstance().removeDevice(mNd.nodeInfo.meshAddress);
                                adapter.notifyItemChanged(position);
                            }
                        });
                        break;
                }
            }
        });
    }

    private void initBluetoothAdapter() {

        // A phone without BLE support closes this screen immediately.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
            return;
        }

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

    }

    /**
     * Builds a ProvisioningDevice from the scanned device with the mesh's next address, the root
     * certificate and the OOB info. It marks the row PROVISIONING and hands the device to
     * MeshService; the result arrives later through performed.
     */
    private void startProvision(NetworkingDevice processingDevice) {

        if (mHandler == null) {
            mHandler = new Handler();
        }

        Log.i(TAG, "startProvision: ");

        StoreAppMember.getInstance().getLoginInfo(this);

        // The address is read here but only advanced in onProvisionSuccess, so a failed attempt
        // reuses the same address next time.
        final int provisionIndex = meshInfo.getProvisionIndex();
        final byte[] deviceUUID = processingDevice.nodeInfo.deviceUUID;

        // 这里组装个要加网的设备
        final ProvisioningDevice provisioningDevice
                = new ProvisioningDevice(processingDevice.bluetoothDevice, processingDevice.nodeInfo.deviceUUID, provisionIndex);
        provisioningDevice.setRootCert(CertCacheService.getInstance().getRootCert());
        provisioningDevice.setOobInfo(processingDevice.oobInfo);

        // 这里更新其状态，更新其最终要设定的地址
        processingDevice.state = NetworkingState.PROVISIONING;
        // The row records the address it will get, so the list can show it before provisioning
        // finishes.
        processingDevice.nodeInfo.meshAddress = provisionIndex;

        // A stored OOB value for this UUID takes priority. Only when none exists does the shared
        // preference decide whether the library may fall back to no OOB.
        byte[] authValue = meshInfo.getOOBByDeviceUUID(deviceUUID);
        if (authValue != null) {
            // 使用设备 UUID 对应的 OOB 作为 AuthValue
            provisioningDevice.setAuthValue(authValue);
        } else {
            // 这里开启使用 no OOB 的 选项
            if (SharedPreferenceHelper.isNoOOBEnable(mActivity)) {
                provisioningDevice.setAutoUseNoOOB(true);
            } else {
                provisioningDevice.setAutoUseNoOOB(false);
            }
        }

        //provisioning parameters for provision progress
        ProvisioningParameters pvParams = new ProvisioningParameters(provisioningDevice);
        MeshLogger.d("provisioning device: " + provisioningDevice);
        // 传入参数，开始加网
        MeshService.getInstance().startProvisioning(pvParams);

    }

    /**
     * Fills the tracked node with the element count and device key from the provisioned device,
     * stores it in meshInfo and advances the address pool. It then starts app-key binding over
     * GATT only.
     */
    private void onProvisionSuccess(ProvisioningEvent event) {

        Log.i(TAG, "onProvisionSuccess: ");

        // 加网成功后，更新设备信息，然后进行绑定
        ProvisioningDevice provisioningDevice = event.getProvisioningDevice();

        // Events are matched to nd alone. The event's device supplies only the capability and the
        // device key.
        if (nd == null) {
            MeshLogger.d("pv device not found when provision success");
            return;
        }

        nd.state = NetworkingState.BINDING;

        NodeInfo deviceInfo = nd.nodeInfo;
        deviceInfo.elementCnt = provisioningDevice.getDeviceCapability().eleNum;
        byte eleCount = (byte) deviceInfo.elementCnt;
        deviceInfo.deviceKey = provisioningDevice.getDeviceKey();
        deviceInfo.netKeyIndexes.add(meshInfo.getDefaultNetKey().index);

        // Storing the node and advancing by its element count keeps later devices off its
        // addresses. For example, index 5 with a 3-element node leaves the next device starting at
        // 8.
        meshInfo.insertDevice(deviceInfo);
        // 这里记得增加 provisionIndex    根据设备的元素数量，自动增加
        meshInfo.increaseProvisionIndex(eleCount);

        // Saved before binding starts, so the new node and the advanced index persist whatever the
        // binding outcome.
        meshInfo.saveOrUpdate(mActivity);

        // 接下来开始 绑定 appkey，使用默认的 appKeyIndex
        deviceInfo.setDefaultBind(false);
        int appkeyIndex = meshInfo.getDefaultAppKeyIndex();
        BindingDevice bindingDevice = new BindingDevice(deviceInfo.meshAddress, deviceInfo.deviceUUID, appkeyIndex);
        // Not default-bound, so onKeyBindSuccess copies the composition data from the binding
        // result.
        bindingDevice.setDefaultBound(false);
        bindingDevice.setBearer(BindingBearer.GattOnly);
        Log.i(TAG, "onProvisionSuccess: start Bind");
        MeshService.getInstance().startBinding(new BindingParameters(bindingDevice));

        showLoading("绑定中...", 10);
    }

    /**
     * Marks the tracked device failed, so its row shows an enabled 加网失败 (join failed) button that
     * can start again. It also stops the action-bar animation started on the begin event.
     */
    private void onProvisionFail() {

        Log.i(TAG, "onProvisionFail: ");

        BdToastUtil.show("添加失败...");
        if (nd != null)
            nd.state = NetworkingState.PROVISION_FAIL;
        myActionBar.stopLoadingAnim();

    }

    /**
     * Acts only while nd is BINDING. After marking the node bound it tries to set up time
     * publication: if the message is accepted the row moves to TIME_PUB_SETTING, otherwise
     * straight to BIND_SUCCESS. The mesh data is saved both locally and per home id before the
     * node is reported to the platform for an epid.
     */
    private void onKeyBindSuccess(BindingEvent event) {

        Log.i(TAG, "onKeyBindSuccess: ");

        BindingDevice bindingDevice = event.getBindingDevice();

        if (nd.state != NetworkingState.BINDING) {
            return;
        }
        // bind success
        nd.nodeInfo.bound = true;
        // Composition data comes from the binding only when the bind was not a default one, which
        // onProvisionSuccess arranges.
        if (!bindingDevice.isDefaultBound()) {
            nd.nodeInfo.compositionData = bindingDevice.getCompositionData();
        }
        boolean pub = setTimePublish(nd);
        if (pub) {
            nd.state = NetworkingState.TIME_PUB_SETTING;
            nd.addLog("pub-set", "action start");
            MeshLogger.d("waiting for time publication status");
        } else {
            nd.state = NetworkingState.BIND_SUCCESS;
        }
        meshInfo.saveOrUpdate(mActivity);
        MeshManagerUtils.getInstance().saveMeshInfoByHomeId(mActivity, loginInfo.getHomeId(), meshInfo);

        addNodeToHttp(nd.nodeInfo);

    }

    /**
     * Counts retries on the event object. Once retryCnt exceeds 3 it gives up through
     * onKeyBindFail. Each retry rebinds nd's address with the default app key, now over any bearer
     * instead of the GATT-only bearer of the first attempt.
     */
    private void onKeyBindRetry(BindingEvent event) {
        event.retryCnt++;
        Log.i(TAG, "onKeyBindRetry: 正在重试：" + event.retryCnt);
        if (event.retryCnt > 3) {
            onKeyBindFail(event);
            return;
        }

        if (nd == null) {
            MeshLogger.d("pv device not found when provision success");
            return;
        }

        nd.addLog("bind", "action retry: " + event.retryCnt);

        NodeInfo nodeInfo = nd.nodeInfo;
        BindingDevice bindingDevice = new BindingDevice(nodeInfo.meshAddress, nodeInfo.deviceUUID, meshInfo.getDefaultAppKeyIndex());
        bindingDevice.setBearer(BindingBearer.Any);
        MeshService.getInstance().startBinding(new BindingParameters(bindingDevice));
    }

    /**
     * Marks the row BIND_FAIL, which also enables its swipe delete. It then uploads the current
     * keys, IV index and next address to the platform and offers to add the device again.
     */
    private void onKeyBindFail(BindingEvent event) {
        Log.i(TAG, "onKeyBindFail: ");
        BdToastUtil.show("绑定失败...");
        nd.state = NetworkingState.BIND_FAIL;
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        UpdateSecKeysReqBean bean = new UpdateSecKeysReqBean();
        // The IV index is sent as unpadded upper-case hex; for example 26 becomes "1A".
        bean.getSecKeys().setIvIndex(String.format("%X", meshInfo.ivIndex));
        byte[] appkey = meshInfo.appKeyList.get(0).key;
        // Returns early, with no upload and no re-add dialog, when the first app key or net key
        // equals the value MeshInfo builds for length 16.
        if (java.util.Arrays.equals(appkey, MeshInfo.getByteAppKey(16)))
            return;
        byte[] netkey = meshInfo.meshNetKeyList.get(0).key;
        if (java.util.Arrays.equals(netkey, MeshInfo.getByteNetWorkKey(16)))
            return;
        if (nd == null)
            return;
        String netStr = MeshUtils.bytesToHex(netkey);
        bean.getSecKeys().setNetKey(netStr);
        String appStr = MeshUtils.bytesToHex(appkey);
        bean.getSecKeys().setAppKey(appStr);
        // addrMax is derived from the failed node through getNextAddrMac.
        meshInfo.getExtInfo().setAddrMax(CommonToolUtils.getNextAddrMac(nd.nodeInfo));
        bean.getSecKeys().setExtInfo(meshInfo.getExtInfo());
        bean.setSecKeys(bean.getSecKeys());
        bean.setDevMac(loginInfo.getSn());

        // Sent with no callback, so the reply is not checked here.
        AoogeeApi.getInstance().updateSecKeys(mActivity, bean, null);

        // Re-adding waits 5 seconds and then provisions the same tracked nd again from the start.
        BdDialogUtil.textDialogBlack(mActivity, "该设备添加失败，是否重新添加？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BdDialogUtil.cancel();
                showLoading("重新添加中...", 5);
                //加网
                mHandler.postDelayed(mRunnable = new Runnable() {
                    @Override
                    public void run() {  //重新加网
                        startProvision(nd);
                    }
                }, 5000);
            }
        });
    }

    /**
     * 设置发布地址
     *
     * @param device
     */
    private boolean setTimePublish(NetworkingDevice device) {
        // Looks up the element that hosts the SIG time server model; -1 means the node has none,
        // and the method returns false without sending anything. Otherwise it asks the node to
        // publish that model to 0xFFFF, the mesh all-nodes address, with the default app key. It
        // returns true only when sendMeshMessage returns 0.
        boolean success = false;
        final int mModelId = MeshSigModel.SIG_MD_TIME_S.modelId;

        int eleAdr = device.nodeInfo.getTargetEleAdr(mModelId);
        if (eleAdr != -1) {
            final ModelPublication modelPublication = ModelPublication.createDefault(eleAdr,
                    0xFFFF,
                    meshInfo.getDefaultAppKeyIndex(),
                    30000,
                    mModelId,
                    true);

            ModelPublicationSetMessage modelPublicationSetMessage = new ModelPublicationSetMessage(device.nodeInfo.meshAddress, modelPublication);

            if (MeshService.getInstance().sendMeshMessage(modelPublicationSetMessage) == 0)
                success = true;
        }
        return success;
    }

    /**
     * Builds a 9-byte manufacturer payload: channel, value, the six MAC bytes in reverse order,
     * then a checksum. It advertises this connectable at high power and low latency, shows a
     * 3-second spinner and stops advertising after 6 seconds.
     */
    private void startAdvertise(String mac, int channel, int val) {
        // Needs a MAC with six colon-separated parts, because indexes 0 to 5 are read below.
        byte[] macBytes = getMacByByte(mac);
        int[] datas = {channel, val, macBytes[5], macBytes[4], macBytes[3], macBytes[2], macBytes[1], macBytes[0], 0x00};
        byte[] sendBytes = new byte[datas.length];

        for (int i = 0; i < datas.length; i++) {
            sendBytes[i] = (byte) datas[i];
        }

        // The checksum is the byte-wrapped sum of the first eight bytes plus 0x26, 0x43 and 0x55.
        // For channel 1, value 1 and MAC 00:00:00:00:00:01 the first bytes sum to 3, and 3 + 38 +
        // 67 + 85 = 193, which is stored as 0xC1.
        for (int i = 0; i < 8; i++) {
            sendBytes[8] += sendBytes[i];
        }
        sendBytes[8] += 0x26;
        sendBytes[8] += 0x43;
        sendBytes[8] += 0x55;

        AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(true).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).
                setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).build();
        // The payload goes under manufacturer id 9795, with the device name and TX power left out
        // of the packet.
        AdvertiseData advertiseData = new AdvertiseData.Builder().setIncludeDeviceName(false).setIncludeTxPowerLevel(false).
                addManufacturerData(9795, sendBytes).build();
        mBluetoothAdapter.setName("----");
        BluetoothLeAdvertiser advertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        // Without an advertiser, for example when Bluetooth is off, nothing is sent and no spinner
        // or stop task is posted.
        if (advertiser == null) {
            return;
        }
        advertiser.startAdvertising(settings, advertiseData, advCallback);
        BdLoadingUtil.createIOSLoading(mActivity, "退网中", 3);

        mHandler.postDelayed(mRunnable = new Runnable() {
            @Override
            public void run() {
                stopAdvertise();
            }
        }, 6 * 1000);
    }

    private void stopAdvertise() {
        // Stops only the advertising started with advCallback, and does nothing when no adapter or
        // advertiser is available.
        if (mBluetoothAdapter != null) {
            BluetoothLeAdvertiser advertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            if (advertiser != null) {
                advertiser.stopAdvertising(advCallback);
            }
        }
    }

    /***
     * 广播回调
     */
    private final AdvertiseCallback advCallback = new AdvertiseCallback() {
        // The callback only logs; a failure to start advertising is not shown to the user.
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Log.i(TAG, "onStartSuccess: " + settingsInEffect.toString());
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Log.i(TAG, "onStartFailure: " + errorCode);
        }
    };

    /**
     * Parses each colon-separated part as hex, so "A1:B2" gives 0xA1, 0xB2. It returns one byte
     * per part, and a part that is not valid hex throws NumberFormatException.
     */
    public byte[] getMacByByte(String devMac) {
        String[] strs = devMac.split(":");
        byte[] btDevMac = new byte[strs.length];
        for (int i = 0; i < strs.length; i++) {
            btDevMac[i] = (byte) Integer.parseInt(strs[i], 16);

        }
        return btDevMac;
    }

    /**
     * Toggles the device's cached on/off state under key "1". It reads the state, sends the
     * opposite value to the mesh address, stores that opposite value and redraws the first row
     * with the same address. With state "1" it sends and stores "0"; any other value counts as off
     * and becomes "1".
     */
    private void testCmd(NetworkingDevice nd) {

        String currentState = MyApplication.getInstance().getCurrentDeviceState(nd.nodeInfo.macAddress, nd.nodeInfo.meshAddress, "1");
        BusinessHandle.getInstance(mActivity).testDevMsgByAddress(nd.nodeInfo.meshAddress, currentState.equals("1") ? "0" : "1");

        MyApplication.getInstance().setCurrentDeviceState(nd.nodeInfo.macAddress, nd.nodeInfo.meshAddress, "1",
                currentState.equals("1") ? "0" : "1");

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i).nodeInfo.meshAddress == nd.nodeInfo.meshAddress) {
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Dispatches the mesh library's provisioning and binding events. Each branch refreshes the
     * list after its handler runs, so the button text follows nd.state.
     */
    @Override
    public void performed(Event<String> event) {
        super.performed(event);
        switch (event.getType()) {
            case "com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL":    //加网失败
                // On failure the spinner is dismissed and the timeout cancelled before nd is
                // marked failed.
                loadingDismiss();
                mHandler.removeCallbacks(rProvision);
                onProvisionFail();
                mAdapter.notifyDataSetChanged();
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS":    //加网成功
                // On success the timeout is cancelled; the spinner stays until onProvisionSuccess
                // replaces it with the binding one.
                mHandler.removeCallbacks(rProvision);
                onProvisionSuccess((ProvisioningEvent) event);
                mAdapter.notifyDataSetChanged();
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_PROVISION_BEGIN":    //开始加网
                myActionBar.startLoadingAnim();
                showLoading("加网中...", 10);
                // After 10 seconds without a result this task toasts and marks nd PROVISION_FAIL;
                // the row shows the new state on the next list refresh.
                mHandler.postDelayed(rProvision = new Runnable() {
                    @Override
                    public void run() {
                        //加网超时
                        BdToastUtil.show("加网超时");
                        nd.state = NetworkingState.PROVISION_FAIL;
                    }
                }, 10000);
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS":    //绑定成功
                loadingDismiss();
                onKeyBindSuccess((BindingEvent) event);
                mAdapter.notifyDataSetChanged();
                break;
            case "com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL":    //绑定失败
                loadingDismiss();
                // A bind failure goes through the retry path first, which hands over to
                // onKeyBindFail after three retries.
                onKeyBindRetry((BindingEvent) event);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }


    /*==============================================================================================
                                    平台上报 设备入网
    ==============================================================================================*/
    private void addNodeToHttp(NodeInfo nodeInfo) {
        // Asks the platform for an epid for the bound node. Status "0" and "-5" both store the
        // epid and refresh the row; only "0" also updates addrMax and stops the action-bar
        // animation. Any other status shows the server's message.
        showLoading(60);
        AoogeeApi.getInstance().getEpidByHttp(mActivity, nodeInfo, loginInfo.getSn(), new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object obj) throws Exception {
                loadingDismiss();
                OnlyEpidResBean mData = (OnlyEpidResBean) obj;
                if ("0".equals(mData.getStatus())) {

                    nodeInfo.setEpid(mData.getEpid());

                    //更新 meshInfo中最大物理地址
                    MeshInfo meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());

                    // addrMax is written to a copy freshly read from storage, not to the meshInfo
                    // field.
                    meshInfo.getExtInfo().setAddrMax(CommonToolUtils.getNextAddrMac(nodeInfo));
                    updateNodeItem(nodeInfo);
                    BdToastUtil.show("添加成功...");
                    myActionBar.stopLoadingAnim();

                } else if ("-5".equals(mData.getStatus())) {
                    nodeInfo.setEpid(mData.getEpid());
                    updateNodeItem(nodeInfo);
                    BdToastUtil.show("添加成功...");
                } else {
                    BdToastUtil.show(mData.getMsg());
                }
            }

            @Override
            public void onFailure(String flag, Object obj) {
                BdToastUtil.show("平台添加失败...");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("平台添加失败...");
            }
        });
    }

    /**
     * Copies the epid onto the first row whose nodeInfo holds the same UUID array object (==
     * compares references, not contents) and redraws that row. The right action-bar text is shown
     * in either case.
     */
    private void updateNodeItem(NodeInfo nodeInfo0) {
        for (int i = 0; i < mList.size(); i++) {
            if (nodeInfo0.deviceUUID == mList.get(i).nodeInfo.deviceUUID) {
                mList.get(i).nodeInfo.setEpid(nodeInfo0.getEpid());
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
        myActionBar.showTextRight();
    }

    /*==============================================================================================
                                                编辑设备名称
    ==============================================================================================*/
    private void updateDeviceName(NetworkingDevice nd) {
        // Opens an edit dialog filled with the node name, or with the type name derived from the
        // UUID when the name is empty. Confirming writes the name into the node at once and then
        // sends it to the platform.
        final NodeInfo nodeInfo = nd.nodeInfo;
        String defaultName = nodeInfo.getNodeName();
        if (StringUtils.isEmpty(defaultName)) {
            defaultName = CommonToolUtils.getDeviceTypeByUuid(nodeInfo.deviceUUID);
        }

        myDialog = BdDialogUtil.createEditTextDialog(mActivity, "编辑设备名称", "确定", "取消", "请输入设备名称", defaultName,
                new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        nodeInfo.setNodeName(content);
                        modifyDeviceName(nodeInfo);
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

    private void modifyDeviceName(final NodeInfo nodeInfo) {
        // Sends the rename by epid. On success the first row with the same epid takes the new name
        // and the dialog closes. On failure only the spinner is hidden, so the name set locally in
        // onConfirm stays.
        showLoading();
        AoogeeApi.getInstance().modifyDeviceName(mActivity, nodeInfo.getEpid(), nodeInfo.getNodeName(), new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object obj) throws Exception {
                loadingDismiss();
                int size = mAdapter.getItemCount();
                for (int i = 0; i < size; i++) {
                    if (mAdapter.getItem(i).nodeInfo.getEpid().equals(nodeInfo.getEpid())) {
                        mAdapter.getItem(i).nodeInfo.setNodeName(nodeInfo.getNodeName());
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }

                if (myDialog != null && myDialog.isShowing())
                    myDialog.dismiss();
            }

            @Override
            public void onFailure(String flag, Object obj) {
                loadingDismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }

    /*==============================================================================================
                                                修改区域
    ==============================================================================================*/
    private void updateDeviceArea(NetworkingDevice networkingDevice, View v) {
        // Finds the device record by epid so its current floor and zone can be preselected. A null
        // record or null id makes the comparison throw, and the catch turns that into unchecked.
        DeviceViewBean device = IndexUtil.getDeviceByEpid(networkingDevice.nodeInfo.getEpid());

        ImageView iv_arrow = v.findViewById(R.id.iv_arrow);
        TextView tv_area = v.findViewById(R.id.tv_area);

        // A tap while the popup is already open is ignored.
        if (areaPw != null && areaPw.isShowing()) {
            return;
        }

        for (int i = 0; i < areaList.size(); i++) {
            AreaBean areaBean = areaList.get(i);
            try {
                areaBean.isChecked = areaBean.floorId.equals(device.getFloorId()) && areaBean.areaId.equals(device.getZoneId());
            } catch (NullPointerException npe) {
                areaBean.isChecked = false;
            }
        }

        // The popup lists areaList in two columns. Picking an area clears the previous check,
        // updates the row's area label right away, sends the change and closes the popup.
        final View popRoot = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_fullwidth, null);
        RecyclerView recyclerView = popRoot.findViewById(R.id.recyclerView);
        SceneAreaAdapter pwAdapter = new SceneAreaAdapter(R.layout.item_scene_area, areaList);
        recyclerView.setAdapter(pwAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));

        pwAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                List<?> list = adapter.getData();
                // The scan stops after clearing the first other checked entry.
                for (int i = 0; i < list.size(); i++) {
                    if (((AreaBean) list.get(i)).isChecked && i != position) {
                        ((AreaBean) list.get(i)).isChecked = false;
                        break;
                    }
                }

                ((AreaBean) list.get(position)).isChecked = true;

                AreaBean areaBean1 = (AreaBean) adapter.getItem(position);
                tv_area.setText(areaBean1.areaName);
                modifyDeviceArea(networkingDevice.nodeInfo.getEpid(), areaBean1.areaId);

                areaPw.dismiss();
            }
        });
        areaPw = new QuickPopupWindow.Builder(mActivity).setView(popRoot).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        // The arrow flips back down whenever the popup closes, by a pick or otherwise.
        areaPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_arrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        iv_arrow.setImageResource(R.mipmap.icon_scene_add_up);
        areaPw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    private void modifyDeviceArea(String epid, final String areaId) {
        // On status "0" the first row with this epid takes the new area id, and the home's device
        // info is refreshed from the platform. Other statuses show the server's message; network
        // errors stay silent.
        AoogeeApi.getInstance().modifyDeviceArea(mActivity, epid, areaId, new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object obj) throws Exception {
                EntityBase222 res = (EntityBase222) obj;
                if ("0".equals(res.getStatus())) {
                    BdToastUtil.show("修改成功");
                    int size = mAdapter.getItemCount();
                    for (int i = 0; i < size; i++) {
                        if (mAdapter.getItem(i).nodeInfo.getEpid().equals(epid)) {
                            mAdapter.getItem(i).nodeInfo.setAreaId(areaId);
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    AoogeeApi.getInstance().updateXmlOnlyDeviceInfo(mActivity, null);
                } else
                    BdToastUtil.show(res.getMsg());
            }

            @Override
            public void onFailure(String flag, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Uploads the mesh keys as hex, the IV index, addrMax after nd and the sequence number stored
     * under key_seq_number_<homeId> (0 when absent). It returns early, sending nothing, when nd
     * was never set or when either first key equals the value MeshInfo builds for length 16.
     */
    private void updateSecKeys(MeshInfo info, boolean isSave) {
        int networkAddr = BleCacheUtil.getInt(String.format("key_seq_number_%s", loginInfo.getHomeId()), 0, mActivity);
        // Runs before the early returns, so the import type is reset even when nothing is
        // uploaded.
        MainActivity.setImportType(MainActivity.IMPORT_TYPE_NOTHING);
        UpdateSecKeysReqBean bean = new UpdateSecKeysReqBean();
        UpdateSecKeysReqBean.SecKeys secKeys = bean.getSecKeys();
        secKeys.setIvIndex(String.format("%X", info.ivIndex));
        // The keys come from a fresh read of the stored mesh data, while the IV index and ext info
        // come from the info argument.
        MeshInfo meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        byte[] appkey = meshInfo.appKeyList.get(0).key;
        if (java.util.Arrays.equals(appkey, MeshInfo.getByteAppKey(16)))
            return;
        byte[] netkey = meshInfo.meshNetKeyList.get(0).key;
        if (java.util.Arrays.equals(netkey, MeshInfo.getByteNetWorkKey(16)))
            return;
        if (nd == null)
            return;
        String netStr = MeshUtils.bytesToHex(netkey);
        secKeys.setNetKey(netStr);
        String appStr = MeshUtils.bytesToHex(appkey);
        secKeys.setAppKey(appStr);
        info.getExtInfo().setAddrMax(CommonToolUtils.getNextAddrMac(nd.nodeInfo));
        secKeys.setExtInfo(info.getExtInfo());
        bean.getSecKeys().setSeqNum(String.valueOf(networkAddr));
        bean.setSecKeys(secKeys);
        bean.setDevMac(loginInfo.getSn());

        AoogeeApi.getInstance().updateSecKeys(mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object obj) throws Exception {
                EntityBase222 res = (EntityBase222) obj;
                // With isSave true, a status "0" reply shows a toast, refreshes the home
                // configuration and closes the screen. With isSave false the reply is ignored.
                if ("0".equals(res.getStatus())) {
                    if (!isSave) {
                        return;
                    }
                    BdToastUtil.show("更新配置成功");
                    AoogeeApi.getInstance().updateXml(mActivity, null);
                    finish();
                }
            }

            @Override
            public void onFailure(String flag, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    @Override
    public void onBackPressedSupport() {
        // Back uploads with isSave false and closes at once, without waiting for the reply.
        updateSecKeys(meshInfo, false);
        finish();
    }


    /**
     * Draws one row per networking device: the MAC with a signal label, a type name and icon
     * derived from the UUID, and a button whose text and enabled state follow the device state.
     * Once the device has an epid, the row also shows its area, name and test toggle.
     */
    class SearchResultAdapter extends BaseQuickAdapter<NetworkingDevice, BaseViewHolder> {

        public SearchResultAdapter(int res, List<NetworkingDevice> data) {
            super(res, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, NetworkingDevice item) {

            NetworkingDevice d = item;
            if (d == null) {
                return;
            }

            String mRssidistanceDesc = "信号强度：暂无";
            // RSSI 0 means no reading. Above -50 is strong, above -70 medium, anything lower weak;
            // for example -60 reads 中 (medium) followed by -60.
            if (d.rssi == 0) {
                mRssidistanceDesc = "信号强度：暂无";
            } else {
                if (d.rssi > -50) {
                    mRssidistanceDesc = "信号强度：强";
                } else if (d.rssi > -70) {
                    mRssidistanceDesc = "信号强度：中";
                } else {
                    mRssidistanceDesc = "信号强度：弱";
                }
            }

            holder.setText(R.id.tv_device_mac, d.nodeInfo.getDevMac() + " (" + mRssidistanceDesc + d.rssi + ")");

            // 从 UUID 中取出类型和型号
            String uuid = MeshUtils.bytesToHex(d.nodeInfo.deviceUUID);
            // Characters 10 to 11 of the UUID hex give the type, and characters 8 to 9 a model
            // byte. If characters 8 to 11 read "1234", then typeText is "34", hex8 is "12" and
            // model is "0x01348612".
            String typeText = uuid.substring(10, 12).toUpperCase();
            String hex8 = uuid.substring(8, 10).toUpperCase();
            String model = "0x01" + typeText + "86" + hex8;
            String deviceTypeText = CommonToolUtils.getDeviceTypeAndNameByEtypeModel(typeText, model);

            if (Constant.isDebug()) {
                // Debug builds append the mesh address to the type name.
                holder.setText(R.id.tv_device_name, deviceTypeText + ": " + d.nodeInfo.meshAddress);
            } else {
                holder.setText(R.id.tv_device_name, deviceTypeText);
            }

            //设置图标
            String iconPath = CommonToolUtils.getIconByEtypeModelWhite(typeText, model);
            GlideUtil.loadImageFromAssert(mActivity, iconPath, (ImageView) holder.getView(R.id.iv_icon));

            boolean clickable = false;
            SwipeMenuLayout sml = holder.getView(R.id.sml);
            // Swipe delete starts disabled and is enabled again only for BIND_FAIL rows.
            sml.setSwipeEnable(false);
            String btnTxt = "添加";
            // WAITING, BIND_SUCCESS and TIME_PUB_SETTING get their own labels but a disabled
            // button. PROVISION_SUCCESS and TIME_PUB_SET_SUCCESS keep the 添加 (add) label, also
            // disabled. Any state not listed, such as IDLE after a delete, shows an enabled add
            // button.
            switch (d.state) {
                case WAITING:
                    btnTxt = "等待中";
                    break;
                case PROVISIONING:
                    clickable = true;
                    btnTxt = "加网中";
                    break;
                case PROVISION_SUCCESS:
                    break;
                case BINDING:
                    clickable = true;
                    btnTxt = "绑定中";
                    break;
                case BIND_SUCCESS:
                    btnTxt = "绑定成功";
                    break;
                case TIME_PUB_SETTING:
                    btnTxt = "加网完成";
                    break;
                case TIME_PUB_SET_SUCCESS:
                    break;
                case BIND_FAIL:
                    sml.setSwipeEnable(true);
                    clickable = true;
                    btnTxt = "绑定失败";
                    break;
                case PROVISION_FAIL:
                    clickable = true;
                    btnTxt = "加网失败";
                    break;
                default:
                    clickable = true;
                    break;
            }
            holder.setText(R.id.tv_btn, btnTxt);
            holder.setEnabled(R.id.tv_btn, clickable);
            // Only clickable states get the solid button. The add button is enabled during
            // PROVISIONING and BINDING too, but the click handler ignores it mid-process.
            if (clickable) {
                holder.setTextColor(R.id.tv_btn, getResources().getColor(R.color.white));
                holder.setBackgroundResource(R.id.tv_btn, R.drawable.round_corner_solid_orange);
            } else {
                holder.setTextColor(R.id.tv_btn, getResources().getColor(R.color.half_white));
                holder.setBackgroundResource(R.id.tv_btn, R.drawable.round_corner_solid_half_orange);
            }

            // The epid, set once the platform has accepted the node, gates the area, name and test
            // controls.
            if (!StringUtils.isEmpty(d.nodeInfo.getEpid())) {
                try {
                    // A zone id with no ZoneBean throws here. The catch then shows 默认区域 (default
                    // area) and the type name without the address.
                    ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(d.nodeInfo.getAreaId());
                    holder.setText(R.id.tv_area, zoneBean.getName());

                    if (StringUtils.isEmpty(d.nodeInfo.getNodeName())) {
                        holder.setText(R.id.tv_name, CommonToolUtils.getDeviceTypeNameByUuid(d.nodeInfo.deviceUUID) + d.nodeInfo.meshAddress);
                    } else {
                        holder.setText(R.id.tv_name, d.nodeInfo.getNodeName());
                    }
                } catch (NullPointerException e) {
                    holder.setText(R.id.tv_area, "默认区域");
                    holder.setText(R.id.tv_name, CommonToolUtils.getDeviceTypeNameByUuid(d.nodeInfo.deviceUUID));
                }

                holder.setVisible(R.id.ll_ctrl, true);
                String states = MyApplication.getInstance().getCurrentDeviceState(d.nodeInfo.macAddress, d.nodeInfo.meshAddress, "1");
                // The toggle icon shows on for a cached state of "1" and off for anything else.
                holder.setImageResource(R.id.iv_test, states.equals("1") ? R.mipmap.ic_btn_new_on : R.mipmap.ic_btn_new_off);
            } else {
                holder.setGone(R.id.ll_ctrl, true);
            }
        }

    }


    /**
     * One selectable area for the popup: the floor and zone ids used when saving the change, the
     * display name and the selection flag.
     */
    class AreaBean {
        private String floorId = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;
    }

    /**
     * Lists the areas in the popup and colours the checked one orange, the rest white.
     */
    class SceneAreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public SceneAreaAdapter(int res, List<AreaBean> data) {
            super(res, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, AreaBean item) {
            AreaBean d = item;
            holder.setText(R.id.tv, d.areaName);

            if (d.isChecked) {
                holder.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                holder.setTextColorRes(R.id.tv, R.color.white);
            }
        }

    }
}
