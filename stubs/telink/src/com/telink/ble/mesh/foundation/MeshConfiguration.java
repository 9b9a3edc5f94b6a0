// Stand-in for the Telink BLE mesh SDK (not served here): the network configuration handed to MeshService.setupMeshNetwork.
package com.telink.ble.mesh.foundation;

import android.util.SparseArray;

public class MeshConfiguration {

    public int netKeyIndex;

    public byte[] networkKey;

    /** app key index -> app key */
    public SparseArray<byte[]> appKeyMap = new SparseArray<>();

    public int ivIndex;

    public int sequenceNumber;

    public int localAddress;

    /** unicast address -> device key */
    public SparseArray<byte[]> deviceKeyMap = new SparseArray<>();

    public int getDefaultAppKeyIndex() {
        return appKeyMap.size() == 0 ? 0 : appKeyMap.keyAt(0);
    }
}
