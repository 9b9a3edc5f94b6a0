// Stand-in for the Telink BLE mesh SDK (not served here): the mesh service, without a radio:
// a scan finds nothing and ends at its timeout, sends reach no node (-1: not connected),
// provisioning, binding and OTA report failure to the listeners, auto connect never connects.
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.BluetoothEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.foundation.parameter.ScanParameters;
import com.telink.ble.mesh.util.MeshLogger;

public class MeshService {

    /** result of sendMeshMessage when no node is connected */
    public static final int SEND_NOT_CONNECTED = -1;

    private static final MeshService INSTANCE = new MeshService();

    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private MeshApplication application;
    private String homeId;
    private MeshConfiguration configuration;
    private ExtendBearerMode extendBearerMode = ExtendBearerMode.NONE;
    private volatile MeshController.Mode mode = MeshController.Mode.IDLE;
    private Runnable scanTimeout;

    public static MeshService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, MeshApplication application) {
        this.context = context.getApplicationContext();
        this.application = application;
        cancelScanTimeout();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /** as init(context, application), for the mesh of one home */
    public void init(Context context, MeshApplication application, String homeId) {
        init(context, application);
        this.homeId = homeId;
    }

    public boolean hasInitBleService() {
        return application != null;
    }

    public void clear() {
        idle(true);
        configuration = null;
    }

    public void setupMeshNetwork(MeshConfiguration configuration) {
        this.configuration = configuration;
    }

    public void resetExtendBearerMode(ExtendBearerMode extendBearerMode) {
        this.extendBearerMode = extendBearerMode;
    }

    public MeshController.Mode getCurrentMode() {
        return mode;
    }

    public boolean isProxyLogin() {
        return false;
    }

    /** 0: no node is directly connected */
    public int getDirectConnectedNodeAddress() {
        return 0;
    }

    public void idle(boolean disconnect) {
        cancelScanTimeout();
        mode = MeshController.Mode.IDLE;
    }

    public void disconnect() {
    }

    public void autoConnect(AutoConnectParameters parameters) {
        cancelScanTimeout();
        mode = MeshController.Mode.AUTO_CONNECT;
    }

    public void startScan(ScanParameters parameters) {
        cancelScanTimeout();
        mode = MeshController.Mode.SCAN;
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                scanTimeout = null;
                mode = MeshController.Mode.IDLE;
                post(new ScanEvent(MeshService.this, ScanEvent.EVENT_TYPE_SCAN_TIMEOUT, null));
            }
        };
        handler.postDelayed(scanTimeout, parameters.getScanTimeout());
    }

    public void stopScan() {
        cancelScanTimeout();
        if (mode == MeshController.Mode.SCAN) {
            mode = MeshController.Mode.IDLE;
        }
    }

    public void startProvisioning(ProvisioningParameters parameters) {
        MeshLogger.d("provisioning: no device reachable");
        post(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_BEGIN,
                parameters.getProvisioningDevice(), "begin"));
        post(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL,
                parameters.getProvisioningDevice(), "device not found"));
    }

    public void startBinding(BindingParameters parameters) {
        MeshLogger.d("binding: no device reachable");
        post(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_FAIL,
                parameters.getBindingDevice(), "device not connected"));
    }

    public void startGattOta(GattOtaParameters parameters) {
        MeshLogger.d("gatt ota: no device reachable");
        post(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_FAIL, 0, "device not found"));
    }

    /** @return 0 when sent; here always {@link #SEND_NOT_CONNECTED} */
    public int sendMeshMessage(MeshMessage message) {
        MeshLogger.d(String.format("send opcode %04X to %04X: not connected",
                message.getOpcode(), message.getDestinationAddress()));
        return SEND_NOT_CONNECTED;
    }

    public void removeDevice(int meshAddress) {
        if (configuration != null) {
            configuration.deviceKeyMap.remove(meshAddress);
        }
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = adapter();
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public void enableBluetooth() {
        BluetoothAdapter adapter = adapter();
        try {
            if (adapter != null) {
                adapter.enable();
            }
        } catch (SecurityException e) {
            MeshLogger.d("enableBluetooth: " + e);
        }
    }

    /** reports the adapter state to the listeners as a bluetooth state change */
    public void checkBluetoothState() {
        int state = BluetoothAdapter.STATE_OFF;
        BluetoothAdapter adapter = adapter();
        try {
            if (adapter != null) {
                state = adapter.getState();
            }
        } catch (SecurityException e) {
            MeshLogger.d("checkBluetoothState: " + e);
        }
        post(new BluetoothEvent(this, BluetoothEvent.EVENT_TYPE_BLUETOOTH_STATE_CHANGE, state, null));
    }

    private BluetoothAdapter adapter() {
        if (context == null) {
            return null;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private void cancelScanTimeout() {
        if (scanTimeout != null) {
            handler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
    }

    /** delivers the event on the main thread, after the current call returns */
    private void post(final Event<String> event) {
        final MeshApplication target = application;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onServiceEvent(event);
            }
        });
    }
}
