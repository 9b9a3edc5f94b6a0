// Stand-in for the Telink BLE mesh SDK (not served here): the mesh service, over a stand-in radio whose far
// side is the seeded nodes of MeshNode. With the adapter on, a scan reports the nodes in range until its timeout,
// provisioning gives a node its address and device key, binding its app key (and reads its composition data),
// auto connect logs in to a provisioned node of the configured mesh in range, and messages sent through it reach the
// nodes, whose status comes back as notifications. A node that never answers fails at the timeouts. For the host, the
// same nodes face the phone's own BLE stack (what its scan hears, the advertisements it sends), and a node can be
// taken out of range or brought back.
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.core.message.lighting.CtlTemperatureStatusMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessStatusMessage;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.ConnectionFilter;
import com.telink.ble.mesh.entity.ProvisioningCapability;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.BluetoothEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.foundation.parameter.ScanParameters;
import com.telink.ble.mesh.util.MeshLogger;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class MeshService {

    /** result of sendMeshMessage when no node is connected */
    public static final int SEND_NOT_CONNECTED = -1;

    /** how long a node that does not answer is waited for */
    private static final long NO_ANSWER_TIMEOUT = 15 * 1000L;

    /** a firmware update over GATT writes this many bytes of the image at a time, one packet every OTA_PACKET_MS */
    private static final int OTA_PACKET = 16;
    private static final long OTA_PACKET_MS = 5;

    /** the status messages that the nodes answer with, by opcode */
    private static final Map<Integer, Supplier<StatusMessage>> STATUS = Map.of(0x8204, OnOffStatusMessage::new,
            0x824E, LightnessStatusMessage::new, 0x8266, CtlTemperatureStatusMessage::new, 0x801F, ModelSubscriptionStatusMessage::new);

    private static final MeshService INSTANCE = new MeshService();

    /** the nodes in radio range: they keep their state for as long as the process runs */
    private final List<MeshNode> nodes = MeshNode.seeded();
    private MeshNode proxy;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private MeshApplication application;
    private String homeId;
    private MeshConfiguration configuration;
    private ExtendBearerMode extendBearerMode = ExtendBearerMode.NONE;
    private volatile MeshController.Mode mode = MeshController.Mode.IDLE;
    private Runnable scanTimeout;
    private Runnable ota;

    public static MeshService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, MeshApplication application) {
        if (application != this.application) {
            proxy = null; // another process: its connection went with the old one
        }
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
        return proxy != null;
    }

    /** 0: no node is directly connected */
    public int getDirectConnectedNodeAddress() {
        return proxy == null ? 0 : proxy.address;
    }

    public void idle(boolean disconnect) {
        cancelScanTimeout();
        cancelOta();
        mode = MeshController.Mode.IDLE;
        if (disconnect) {
            disconnect();
        }
    }

    public void disconnect() {
        if (proxy != null) {
            proxy = null;
            post(new MeshEvent(this, MeshEvent.EVENT_TYPE_DISCONNECTED, "disconnected"));
        }
    }

    /** Connects to a provisioned node of the configured mesh in range and logs in; keeps looking while none is. */
    public void autoConnect(AutoConnectParameters parameters) {
        cancelScanTimeout();
        mode = MeshController.Mode.AUTO_CONNECT;
        connect();
    }

    private void connect() {
        if (proxy != null || !isBluetoothEnabled() || configuration == null) {
            return;
        }
        for (MeshNode node : nodes) {
            if (node.isProvisioned() && !node.silent && !node.away && java.util.Arrays.equals(node.networkKey, configuration.networkKey)) {
                proxy = node;
                post(new MeshEvent(this, "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", "login"));
                return;
            }
        }
    }

    public void startScan(ScanParameters parameters) {
        cancelScanTimeout();
        mode = MeshController.Mode.SCAN;
        if (isBluetoothEnabled()) {
            for (final MeshNode node : nodes) {
                if (node.isProvisioned() != parameters.isProvisioned() || node.away) {
                    continue;
                }
                final AdvertisingDevice device = new AdvertisingDevice(adapter().getRemoteDevice(node.mac), node.rssi, node.scanRecord());
                // Each seeded node in range is reported once per startScan call, after a fixed 300
                // ms, rather than from a radio scan that keeps reporting advertisements as they
                // are heard.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mode == MeshController.Mode.SCAN) {
                            post(new ScanEvent(MeshService.this, ScanEvent.EVENT_TYPE_DEVICE_FOUND, device));
                        }
                    }
                }, 300);
                if (parameters.isSingle()) {
                    break;
                }
            }
        }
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
        ProvisioningDevice device = parameters.getProvisioningDevice();
        cancelScanTimeout();
        mode = MeshController.Mode.PROVISION;
        post(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_BEGIN, device, "begin"));
        MeshNode node = null;
        for (MeshNode n : nodes) {
            if (!n.isProvisioned() && java.util.Arrays.equals(n.uuid, device.getDeviceUUID())) {
                node = n;
            }
        }
        if (node == null || node.silent || configuration == null || !isBluetoothEnabled()) {
            MeshLogger.d("provisioning: no answer from " + device);
            postLater(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, device, "provision timeout"));
            return;
        }
        node.address = device.getUnicastAddress();
        node.networkKey = configuration.networkKey;
        // The device key here is random bytes shared by the node and the app, whereas Bluetooth
        // Mesh provisioning derives it on both sides from the ECDH shared secret and the
        // provisioning salt.
        node.deviceKey = new byte[16];
        new SecureRandom().nextBytes(node.deviceKey);
        ProvisioningCapability capability = new ProvisioningCapability();
        capability.eleNum = node.elements.size();
        device.setProvisioned(capability, node.deviceKey.clone());
        mode = MeshController.Mode.IDLE;
        // Success is posted at once, with no invite, capabilities, public key or data exchange
        // with the node, and of the capability only the element count is filled in.
        post(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, device, "success"));
    }

    public void startBinding(BindingParameters parameters) {
        BindingDevice device = parameters.getBindingDevice();
        mode = MeshController.Mode.BINDING;
        MeshNode node = node(device.getMeshAddress());
        if (node == null || node.silent || !isBluetoothEnabled()) {
            MeshLogger.d("binding: no answer from " + device.getMeshAddress());
            postLater(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_FAIL, device, "binding timeout"));
            return;
        }
        // No AppKey Add or Model App Bind message is exchanged: the node counts as bound at once,
        // and its composition data is built from the seed rather than read with a Composition Data
        // Get.
        node.bound = true;
        if (!device.isDefaultBound()) {
            device.setCompositionData(node.compositionData());
        }
        mode = MeshController.Mode.IDLE;
        post(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_SUCCESS, device, "success"));
    }

    /**
     * Connects to the node the filter names and writes the firmware to it, a packet at a time: its progress at each
     * whole percent, then success; the node keeps the image.
     */
    public void startGattOta(GattOtaParameters parameters) {
        ConnectionFilter filter = parameters.getFilter();
        MeshNode node = null;
        for (MeshNode n : nodes) {
            if (n.isProvisioned() && (filter.type == ConnectionFilter.TYPE_MESH_ADDRESS ? filter.target.equals(n.address)
                    : n.mac.equalsIgnoreCase(String.valueOf(filter.target)))) {
                node = n;
            }
        }
        cancelOta();
        mode = MeshController.Mode.GATT_OTA;
        final byte[] firmware = parameters.getFirmware();
        if (node == null || node.silent || firmware == null || firmware.length == 0 || !isBluetoothEnabled()) {
            MeshLogger.d("gatt ota: no answer from " + filter.target);
            postLater(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_FAIL, 0, "connect timeout"));
            return;
        }
        final MeshNode target = node;
        // No packet goes over GATT: this runnable only counts bytes on the main handler and copies
        // the image into the node after the last one.
        ota = new Runnable() {
            int written, percent;

            @Override
            public void run() {
                written = Math.min(written + OTA_PACKET, firmware.length);
                int now = (int) (written * 100L / firmware.length);
                if (now > percent) {
                    percent = now;
                    post(new GattOtaEvent(MeshService.this, GattOtaEvent.EVENT_TYPE_OTA_PROGRESS, percent, "writing"));
                }
                if (written < firmware.length) {
                    handler.postDelayed(this, OTA_PACKET_MS);
                    return;
                }
                ota = null;
                target.firmware = firmware.clone();
                post(new GattOtaEvent(MeshService.this, GattOtaEvent.EVENT_TYPE_OTA_SUCCESS, 100, "success"));
            }
        };
        handler.postDelayed(ota, OTA_PACKET_MS);
    }

    private void cancelOta() {
        if (ota != null) {
            handler.removeCallbacks(ota);
            ota = null;
        }
    }

    /**
     * Sends through the logged-in proxy: each bound node with the destination among its addresses (or groups)
     * answers with its status, which comes back as a notification of its status class.
     * @return 0 when sent, {@link #SEND_NOT_CONNECTED} with no proxy
     */
    public int sendMeshMessage(MeshMessage message) {
        if (proxy == null) {
            MeshLogger.d(String.format("send opcode %04X to %04X: not connected",
                    message.getOpcode(), message.getDestinationAddress()));
            return SEND_NOT_CONNECTED;
        }
        int dst = message.getDestinationAddress();
        for (MeshNode node : nodes) {
            // Each node acts on the message synchronously and its status is posted at once, with
            // no network encryption, sequence numbers, TTL or relaying between nodes.
            if (!node.bound || node.silent || node.away || !node.hasAddress(dst) || !java.util.Arrays.equals(node.networkKey, proxy.networkKey)) {
                continue;
            }
            int src = dst >= node.address && dst < node.address + node.elements.size() ? dst : node.address;
            Object[] status = node.receive(dst, message.getOpcode(), message.getParams());
            if (status != null) {
                notifyStatus(src, (Integer) status[0], (byte[]) status[1]);
            }
        }
        return 0;
    }

    private void notifyStatus(int src, int opcode, byte[] params) {
        StatusMessage status = STATUS.containsKey(opcode) ? STATUS.get(opcode).get() : null;
        if (status != null) {
            status.parse(params); // read from the parameters, as the SDK reads the status class of the opcode
        }
        int local = configuration == null ? 0 : configuration.localAddress;
        NotificationMessage message = new NotificationMessage(src, local, opcode, params, status);
        post(new StatusNotificationEvent(this, status == null ? StatusNotificationEvent.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN
                : status.getClass().getName(), message));
    }

    private MeshNode node(int address) {
        for (MeshNode n : nodes) {
            if (n.isProvisioned() && n.address == address) {
                return n;
            }
        }
        return null;
    }

    /** The nodes in range as a scan of the phone's own BLE stack hears them: each one's device, RSSI and scan record. */
    public List<AdvertisingDevice> inRange(BluetoothAdapter adapter) {
        List<AdvertisingDevice> heard = new ArrayList<>();
        for (MeshNode node : nodes) {
            if (!node.away) {
                heard.add(new AdvertisingDevice(adapter.getRemoteDevice(node.mac), node.rssi, node.scanRecord()));
            }
        }
        return heard;
    }

    /**
     * A manufacturer-specific advertisement of the phone, heard by the nodes in range. A node takes a broadcast command
     * that carries its MAC; the one to leave the network (type 1, value 1) unprovisions it as a node reset does, and
     * the phone's connection to it, if it was the proxy, ends.
     */
    public void advertise(int companyId, byte[] data) {
        for (MeshNode node : nodes) {
            if (!node.away && !node.silent && node.isBroadcastFor(companyId, data) && data[0] == 1 && data[1] == 1) {
                node.receive(node.address, 0x8049, new byte[0]);
                if (node == proxy) {
                    lost();
                }
            }
        }
    }

    /** Takes the node with the MAC out of the phone's range, or brings it back. */
    public void setInRange(String mac, boolean inRange) {
        for (MeshNode node : nodes) {
            if (node.mac.equalsIgnoreCase(mac)) {
                node.away = !inRange;
            }
        }
        if (proxy != null && proxy.away) {
            lost();
        } else if (mode == MeshController.Mode.AUTO_CONNECT) {
            connect();
        }
    }

    /** The connected node is gone: the connection ends, and auto connect looks for another node of the mesh. */
    private void lost() {
        disconnect();
        if (mode == MeshController.Mode.AUTO_CONNECT) {
            connect();
        }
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

    private void postLater(Event<String> event) {
        post(event, NO_ANSWER_TIMEOUT);
    }

    /** delivers the event on the main thread, after the current call returns */
    private void post(Event<String> event) {
        post(event, 0);
    }

    private void post(final Event<String> event, long delay) {
        final MeshApplication target = application;
        if (target == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.onServiceEvent(event);
            }
        }, delay);
    }
}
