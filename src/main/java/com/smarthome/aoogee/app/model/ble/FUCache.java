/*
 * Serializable snapshot of a mesh firmware update: distAddress, the firmware id bytes, the update
 * policy and the list of devices being updated.
 */
package com.smarthome.aoogee.app.model.ble;

import com.telink.ble.mesh.core.access.fu.UpdatePolicy;
import com.telink.ble.mesh.entity.MeshUpdatingDevice;

import java.io.Serializable;
import java.util.List;

/**
 * Firmware Update Cache
 */
public class FUCache implements Serializable {
    public int distAddress;

    public byte[] firmwareId;
    public UpdatePolicy updatePolicy;

    public List<MeshUpdatingDevice> updatingDeviceList;

    @Override
    public String toString() {
        // Prints only the list size and omits firmwareId; updatingDeviceList must be non-null
        // before this is called.
        return "FUCache{" +
                "distAddress=" + distAddress +
                ", updatePolicy=" + updatePolicy +
                ", updatingDeviceList=" + updatingDeviceList.size() +
                '}';
    }
}
