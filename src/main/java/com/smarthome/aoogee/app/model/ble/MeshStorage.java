/*
 * Result of assemblyMeshInfo, read by updateLocalMesh. nodes starts empty and is never null, and
 * the -1 default of ivIndex lets updateLocalMesh tell a missing IV index from a delivered one.
 */
package com.smarthome.aoogee.app.model.ble;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 平台下发的蓝牙Mesh信息整理后的结果，由MeshStorageService生成并合入本地MeshInfo
 */
public class MeshStorage implements Serializable {

    /**
     * 网络密钥、应用密钥，平台未下发或格式不对时为null
     */
    public byte[] netKey;
    public byte[] appKey;

    /**
     * 平台未下发时为-1
     */
    public int ivIndex = -1;

    public List<NodeInfo> nodes = new ArrayList<>();
}
