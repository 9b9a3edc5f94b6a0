/*
 * Converts between platform mesh data and the local MeshInfo in two steps. assemblyMeshInfo builds
 * a MeshStorage and reuses local NodeInfo objects, so device keys and other local fields survive;
 * updateLocalMesh then writes that storage into MeshInfo. exportMeshToJson dumps keys and nodes as
 * formatted JSON.
 */
package com.smarthome.aoogee.app.model.ble;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.http.response.GetBleMeshInfoResBean;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.FileSystem;

import java.io.File;
import java.util.List;

/**
 * 平台蓝牙Mesh信息与本地MeshInfo之间的转换
 */
public class MeshStorageService {

    private static final MeshStorageService INSTANCE = new MeshStorageService();

    public static MeshStorageService getInstance() {
        return INSTANCE;
    }

    /**
     * 将平台下发的密钥、IV index和节点整理为MeshStorage；节点沿用本地已有的设备密钥等信息
     */
    public MeshStorage assemblyMeshInfo(MeshInfo meshInfo, GetBleMeshInfoResBean.BleMeshBean bleMesh) {
        MeshStorage storage = new MeshStorage();
        storage.netKey = MeshUtils.stringKeyToByte(bleMesh.getNetKey(), 32);
        storage.appKey = MeshUtils.stringKeyToByte(bleMesh.getAppKey(), 32);
        if (!StringUtils.isEmpty(bleMesh.getIvIndex())) {
            // Parsed as hex, so "1A" becomes 26; text that is not hex throws NumberFormatException
            // and aborts the whole assembly.
            storage.ivIndex = Integer.parseInt(bleMesh.getIvIndex(), 16);
        }
        // Without a node list the storage keeps its empty list, so updateLocalMesh will then clear
        // every local node.
        if (bleMesh.getNodes() == null) {
            return storage;
        }
        for (GetBleMeshInfoResBean.BleMeshBean.NodesBean nodesBean : bleMesh.getNodes()) {
            if (StringUtils.isEmpty(nodesBean.getDevId())) {
                continue;
            }
            // devId is parsed as a decimal address, e.g. "5" gives 5; non-numeric text throws
            // NumberFormatException.
            int address = Integer.parseInt(nodesBean.getDevId());
            // Because the local object is reused, the uuid, mac and epid set below already change
            // the node inside meshInfo before updateLocalMesh runs.
            NodeInfo node = meshInfo.getDeviceByMeshAddress(address);
            if (node == null) {
                node = new NodeInfo();
                node.meshAddress = address;
            }
            // An empty uuid or mac keeps the node's current value, while epid is always
            // overwritten, even with null.
            if (!StringUtils.isEmpty(nodesBean.getUuid())) {
                node.deviceUUID = Arrays.hexToBytes(nodesBean.getUuid());
            }
            if (!StringUtils.isEmpty(nodesBean.getMac())) {
                node.macAddress = nodesBean.getMac();
            }
            node.setEpid(nodesBean.getEpid());
            storage.nodes.add(node);
        }
        return storage;
    }

    /**
     * 用MeshStorage更新本地MeshInfo：替换节点列表，平台下发了的密钥和IV index覆盖本地值
     */
    public void updateLocalMesh(MeshStorage storage, MeshInfo meshInfo) {
        // Only entry 0 of each list is replaced, and only if it exists; with an empty list the
        // platform key is ignored.
        if (storage.netKey != null && !meshInfo.meshNetKeyList.isEmpty()) {
            meshInfo.meshNetKeyList.get(0).key = storage.netKey;
        }
        if (storage.appKey != null && !meshInfo.appKeyList.isEmpty()) {
            meshInfo.appKeyList.get(0).key = storage.appKey;
        }
        // -1 is the marker for a missing value, so a parsed 0 still counts as delivered.
        if (storage.ivIndex >= 0) {
            meshInfo.ivIndex = storage.ivIndex;
        }
        // Clearing first makes the platform list decide the nodes: local nodes missing from it are
        // dropped.
        meshInfo.nodes.clear();
        meshInfo.nodes.addAll(storage.nodes);
    }

    /**
     * 导出网络信息为JSON文件（排查用），失败时返回null
     */
    public File exportMeshToJson(File dir, String fileName, MeshInfo meshInfo, List<MeshNetKey> netKeys) {
        JSONObject json = new JSONObject();
        JSONArray keys = new JSONArray();
        // Net keys come from the netKeys argument and not from meshInfo, while app keys do come
        // from meshInfo.
        for (MeshNetKey netKey : netKeys) {
            keys.add(Arrays.bytesToHexString(netKey.key));
        }
        json.put("netKeys", keys);
        JSONArray appKeys = new JSONArray();
        for (MeshNetKey appKey : meshInfo.appKeyList) {
            appKeys.add(Arrays.bytesToHexString(appKey.key));
        }
        json.put("appKeys", appKeys);
        json.put("ivIndex", meshInfo.ivIndex);
        json.put("sequenceNumber", meshInfo.sequenceNumber);
        JSONArray nodes = new JSONArray();
        for (NodeInfo node : meshInfo.nodes) {
            JSONObject item = new JSONObject();
            item.put("address", node.meshAddress);
            item.put("uuid", Arrays.bytesToHexString(node.deviceUUID));
            item.put("mac", node.macAddress);
            item.put("epid", node.getEpid());
            nodes.add(item);
        }
        json.put("nodes", nodes);
        // The true flag makes fastjson pretty-print the output.
        return FileSystem.writeString(dir, fileName, JSON.toJSONString(json, true));
    }
}
