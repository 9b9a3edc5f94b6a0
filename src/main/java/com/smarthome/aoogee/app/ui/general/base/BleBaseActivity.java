/*
 * Base activity that, for its whole lifetime, subscribes to a fixed set of mesh event types on the
 * application's event hub and reacts to some of them in the UI. onCreate registers this activity
 * for each type and onDestroy removes the same types, so performed receives events between the
 * two. performed dispatches on the type string. Bluetooth state changes drive an enable-Bluetooth
 * prompt and loading indicator through the overridable bleOff, bleTurningOn and bleOn hooks. Node
 * status changes are recorded as online state in application state, and composition data replies
 * are logged.
 */
package com.smarthome.aoogee.app.ui.general.base;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.NodeStatusChangedEvent;
import com.smarthome.aoogee.app.model.ble.OnlineState;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.message.config.CompositionDataStatusMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.BluetoothEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.MeshLogger;

/**
 * 监听BLE Mesh事件的基础Activity
 */
public abstract class BleBaseActivity extends BaseSupportActivity implements EventListener<String> {
    /**
     * Request code for the system enable-Bluetooth screen; onActivityResult matches it to close
     * the prompt and loading indicator when that screen returns.
     */
    private final int REQUEST_ENABLE_BT = 2001;

    public BleBaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // add listener
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_LOCATION_WARNING", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE", this);

        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_SUCCESS", this);
        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_PROGRESS", this);
        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_FAIL", this);

        // CONNECT_SUCCESS, CONNECT_FAIL, NO_LOGIN, NETWORKD_INFO_UPDATE, provisioning, bind,
        // UNKNOWN and model subscription types match no branch in performed, so here they only
        // matter to subclasses that override it.
        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.CONNECT_SUCCESS", this);
        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.CONNECT_FAIL", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", this);
        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET", this);
        MyApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_LOCAL_MESH_RESET", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);

        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NETWORKD_INFO_UPDATE", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NO_LOGIN", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);


        // device
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_BEGIN", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL", this);

        // bind
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS", this);
        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL", this);

        MyApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);
        // These two are registered under their message class names rather than a fixed string;
        // performed compares against the same getName() value.
        MyApplication.getInstance().addEventListener(CompositionDataStatusMessage.class.getName(), this);
        MyApplication.getInstance().addEventListener(ModelSubscriptionStatusMessage.class.getName(), this);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // remove listener
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_LOCATION_WARNING", this);
        // Every type removed here mirrors one added in onCreate; keep the two lists in step so
        // each registration is undone.
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE", this);

        MyApplication.getInstance().removeEventListener("com.telink.sig.mesh.OTA_SUCCESS", this);
        MyApplication.getInstance().removeEventListener("com.telink.sig.mesh.OTA_PROGRESS", this);
        MyApplication.getInstance().removeEventListener("com.telink.sig.mesh.OTA_FAIL", this);

        // mesh
        MyApplication.getInstance().removeEventListener("com.telink.sig.mesh.CONNECT_SUCCESS", this);
        MyApplication.getInstance().removeEventListener("com.telink.sig.mesh.CONNECT_FAIL", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", this);
        MyApplication.getInstance().removeEventListener("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET", this);
        MyApplication.getInstance().removeEventListener("com.telink.sig.mesh.EVENT_TYPE_LOCAL_MESH_RESET", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);

        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_NETWORKD_INFO_UPDATE", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_NO_LOGIN", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);

        // remove device
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_BEGIN", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL", this);

        // remove bind
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS", this);
        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL", this);

        MyApplication.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);
        MyApplication.getInstance().removeEventListener(CompositionDataStatusMessage.class.getName(), this);
        MyApplication.getInstance().removeEventListener(ModelSubscriptionStatusMessage.class.getName(), this);
    }

    // BLE事件通知
    @Override
    public void performed(Event<String> event) {
        // Dispatch is by exact string match on the type, and each branch casts the event to a
        // concrete class, so a type string paired with the wrong class throws ClassCastException.
        String type = event.getType();

        if (type.equals("com.telink.ble.mesh.EVENT_TYPE_SCAN_LOCATION_WARNING")) { // 扫描定位警告

            // 用户未选择忽略时提示
            if (!SharedPreUtils.getBoolean("key_location_ignore", mActivity)) {
                // Dialog work is posted with runOnUiThread so it runs on the main thread whichever
                // thread delivered the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLocationDialog();
                    }
                });
            }
        } else if (type.equals("com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE")) { // 蓝牙状态发生改变
            BluetoothEvent stateEvent = (BluetoothEvent) event;
            // Copied into a final local so the Runnable can capture it.
            final int state = stateEvent.getState();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only OFF, TURNING_ON and ON are acted on; STATE_TURNING_OFF and any other
                    // value fall through with no call. For example, STATE_OFF calls bleOff, which
                    // opens the enable-Bluetooth prompt.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            bleOff();
                            break;

                        case BluetoothAdapter.STATE_TURNING_ON:
                            bleTurningOn();
                            break;

                        case BluetoothAdapter.STATE_ON:
                            bleOn();
                            break;
                    }
                }
            });
        } else if (type.equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")
                || type.equals("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET")
                || type.equals("com.telink.sig.mesh.EVENT_TYPE_LOCAL_MESH_RESET")

                || type.equals("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN")

                || type.equals("com.telink.sig.mesh.OTA_SUCCESS")
                || type.equals("com.telink.sig.mesh.OTA_FAIL")) { // 这些事件不做处理

        } else if (type.equals("com.telink.sig.mesh.OTA_PROGRESS")) { // ota升级进度
            GattOtaEvent gattOtaEvent = (GattOtaEvent) event;
            gattOtaEvent.getProgress();
        } else if (type.equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")) { // 设备状态变化
            // The loop runs once per node in the application's mesh, each pass reading the node
            // carried by this event; if the mesh has no nodes, nothing is recorded.
            MeshInfo networkInfo = MyApplication.getInstance().getMeshInfo();
            for (int i = 0; i < networkInfo.nodes.size(); i++) {
                NodeStatusChangedEvent nodeStatusChangedEvent = (NodeStatusChangedEvent) event;
                NodeInfo nodeInfo = nodeStatusChangedEvent.getNodeInfo();
                // 记录设备的在线状态
                String epid = nodeInfo.getEpid();
                // Nodes without an epid are skipped, since the epid is the key for the stored
                // state.
                if (!StringUtils.isEmpty(epid)) {
                    // ON maps to "1" and any other online state to "0", stored under the epid with
                    // the fixed second key "1"; a node reported in any state other than ON is
                    // stored as epid/"1" = "0".
                    String onoffVal = (nodeInfo.getOnlineState() == OnlineState.ON) ? "1" : "0";
                    MyApplication.getInstance().setCurrentDeviceState(epid, "1",
                            onoffVal);
                    Log.i(TAG, "performed: val: " + MyApplication.getInstance().getCurrentDeviceState(epid, "1"));
                }
            }
        } else if (type.equals(CompositionDataStatusMessage.class.getName())) {
            // Composition data arrives wrapped in a StatusNotificationEvent; the inner status
            // message is cast to CompositionDataStatusMessage, and its page number and contents
            // are only logged.
            StatusNotificationEvent statusNotificationEvent = (StatusNotificationEvent) event;
            CompositionDataStatusMessage compositionDataStatusMessage = (CompositionDataStatusMessage) statusNotificationEvent.getNotificationMessage().getStatusMessage();

            MeshLogger.d("cps status page: " + (int) compositionDataStatusMessage.getPage());
            MeshLogger.d("cps status: " + compositionDataStatusMessage.getCompositionData().toString());
        }
    }

    // ======================BLE蓝牙BEGIN======================
    private void showBleStateDialog() {

        // Only the confirm button gets a handler here; it closes the prompt, shows the turning-on
        // indicator and then asks for Bluetooth to be enabled.
        BdDialogUtil.textDialogBlack(mActivity, "蓝牙未打开", "是否开启蓝牙？", "开启", "暂不开启", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提示取消
                BdDialogUtil.cancel();
                showTurningLoading();
                // From API 26 the system enable screen is launched and its return is handled in
                // onActivityResult. On older versions the mesh service enables the adapter
                // directly, and the indicator stays up until bleOn runs on a STATE_ON event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    MeshService.getInstance().enableBluetooth();
                }
            }
        }
        ).show();
    }

    /**
     * 开启中
     */
    private void showTurningLoading() {
        // Shown both when the user confirms the prompt and when the adapter reports TURNING_ON.
        BdLoadingUtil.createIOSLoading(mActivity, "开启中", 10).show();
    }

    // dismiss蓝牙提示框
    private void dismissBleStateDialog() {
        // Closes both the loading indicator and any open dialog through their static cancel
        // helpers, so it works whichever of the two is showing.
        BdLoadingUtil.cancel();
        BdDialogUtil.cancel();
    }

    /**
     * Called on the main thread for STATE_ON; an override that skips super leaves the prompt or
     * loading indicator open.
     */
    protected void bleOn() {
        // dismiss蓝牙提示框
        dismissBleStateDialog();
    }

    /**
     * Called on the main thread for STATE_TURNING_ON.
     */
    protected void bleTurningOn() {
        showTurningLoading();
    }

    /**
     * Called on the main thread for STATE_OFF.
     */
    protected void bleOff() {
        showBleStateDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The prompt and indicator are closed whatever resultCode says, so declining on the system
        // screen also clears them.
        if (requestCode == REQUEST_ENABLE_BT) {
            dismissBleStateDialog();
        }
    }
    // ======================BLE蓝牙END======================

    /**
     * 地理位置
     */
    public void showLocationDialog() {

    }

}
