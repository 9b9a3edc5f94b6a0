/*
 * Tracks one device while it joins the network: its NodeInfo, its Bluetooth handle, its current
 * state (IDLE at first), its signal strength and its OOB info.
 */
package com.smarthome.aoogee.app.model.ble;

import android.bluetooth.BluetoothDevice;

import com.telink.ble.mesh.util.MeshLogger;

/**
 * 入网过程中的设备
 */
public class NetworkingDevice {

    public NodeInfo nodeInfo;

    public BluetoothDevice bluetoothDevice;

    public NetworkingState state = NetworkingState.IDLE;

    public int rssi;

    public int oobInfo;

    public NetworkingDevice(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    /**
     * Prefixes each log line with the node's mesh address, so nodeInfo must not be null.
     */
    public void addLog(String tag, String log) {
        MeshLogger.d(nodeInfo.meshAddress + " " + tag + ": " + log);
    }
}
