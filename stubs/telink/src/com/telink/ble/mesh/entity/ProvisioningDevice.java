// Stand-in for the Telink BLE mesh SDK (not served here): an unprovisioned device and the settings of its provisioning.
package com.telink.ble.mesh.entity;

import android.bluetooth.BluetoothDevice;

public class ProvisioningDevice {

    private BluetoothDevice bluetoothDevice;
    private byte[] deviceUUID;
    private int unicastAddress;
    private byte[] rootCert;
    private int oobInfo;
    private byte[] authValue;
    private boolean autoUseNoOOB;
    private ProvisioningCapability deviceCapability;
    private byte[] deviceKey;

    public ProvisioningDevice(BluetoothDevice bluetoothDevice, byte[] deviceUUID, int unicastAddress) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceUUID = deviceUUID;
        this.unicastAddress = unicastAddress;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public byte[] getDeviceUUID() {
        return deviceUUID;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public void setRootCert(byte[] rootCert) {
        this.rootCert = rootCert;
    }

    public void setOobInfo(int oobInfo) {
        this.oobInfo = oobInfo;
    }

    public void setAuthValue(byte[] authValue) {
        this.authValue = authValue;
    }

    public void setAutoUseNoOOB(boolean autoUseNoOOB) {
        this.autoUseNoOOB = autoUseNoOOB;
    }

    /** known once the device has sent its capabilities; null before */
    public ProvisioningCapability getDeviceCapability() {
        return deviceCapability;
    }

    /** known once provisioning has succeeded; null before */
    public byte[] getDeviceKey() {
        return deviceKey;
    }

    /** set by the provisioning, from the device's capabilities and the key exchange */
    public void setProvisioned(ProvisioningCapability deviceCapability, byte[] deviceKey) {
        this.deviceCapability = deviceCapability;
        this.deviceKey = deviceKey;
    }

    @Override
    public String toString() {
        return "ProvisioningDevice{uuid=" + com.telink.ble.mesh.util.Arrays.bytesToHexString(deviceUUID)
                + ", unicastAddress=" + unicastAddress + ", oobInfo=" + oobInfo
                + ", autoUseNoOOB=" + autoUseNoOOB + ", authValue=" + (authValue != null) + "}";
    }
}
