/*
 * Serializable record of one mesh node: address, identity, keys, subscriptions, composition data
 * and UI state for brightness, colour temperature and online status. MeshStorageService fills the
 * identity fields, and MeshInfo.convertToConfiguration reads deviceKey.
 */
package com.smarthome.aoogee.app.model.ble;

import com.telink.ble.mesh.entity.CompositionData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mesh网络中的一个节点
 */
public class NodeInfo implements Serializable {

    /**
     * 主元素的单播地址
     */
    public int meshAddress;

    public byte[] deviceUUID;

    /**
     * 蓝牙MAC，如"AA:BB:CC:DD:EE:FF"
     */
    public String macAddress;

    /**
     * Nodes whose deviceKey is null are left out of the configuration's device key map.
     */
    public byte[] deviceKey;

    public int elementCnt;

    public List<Integer> netKeyIndexes = new ArrayList<>();

    /**
     * 已订阅的组地址
     */
    public List<Integer> subList = new ArrayList<>();

    public boolean bound = false;

    public CompositionData compositionData;

    /**
     * 亮度 0-100
     */
    public int lum;

    /**
     * 色温 0-100
     */
    public int temp;

    /**
     * Starts as OFFLINE until a status sets it.
     */
    private OnlineState onlineState = OnlineState.OFFLINE;

    private boolean defaultBind;

    private String epid;
    private String nodeName;
    private String areaId;

    /**
     * 含该SIG模型的元素地址，没有时返回-1
     */
    public int getTargetEleAdr(int modelId) {
        // Without composition data the element layout is unknown, so -1 is returned.
        if (compositionData == null) {
            return -1;
        }
        // Element i has address meshAddress + i, so with meshAddress 0x0010 and the model in
        // element 2 the result is 0x0012; the first matching element wins.
        for (int i = 0; i < compositionData.elements.size(); i++) {
            if (compositionData.elements.get(i).sigModels.contains(modelId)) {
                return meshAddress + i;
            }
        }
        return -1;
    }

    public String getDevMac() {
        return macAddress;
    }

    public OnlineState getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(OnlineState onlineState) {
        this.onlineState = onlineState;
    }

    public void setDefaultBind(boolean defaultBind) {
        this.defaultBind = defaultBind;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
}
