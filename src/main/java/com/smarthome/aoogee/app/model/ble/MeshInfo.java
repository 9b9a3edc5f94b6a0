/*
 * Local, serializable model of one Bluetooth mesh network: keys, IV index, sequence number, the
 * phone's own address, the unicast range and the provisioned nodes. A network comes from
 * createNewMesh or createRandomMesh, is edited through the node and provision-index methods and
 * written by saveOrUpdate. convertToConfiguration turns it into the MeshConfiguration that the
 * mesh library consumes. MeshStorageService updates keys, IV index and nodes in place from
 * platform data.
 */
package com.smarthome.aoogee.app.model.ble;

import android.content.Context;

import com.norteren.org.http.response.ExtInfo;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.FileSystem;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的Mesh网络信息：密钥、IV index、地址分配和节点列表
 */
public class MeshInfo implements Serializable {

    /**
     * 新建网络使用的默认密钥（占位值）；与这两个值相同说明还没有从平台获取到真实密钥
     */
    public static final String netWorkKeyStr = "00112233445566778899AABBCCDDEEFF";
    public static final String appKeyStr = "FFEEDDCCBBAA99887766554433221100";

    /**
     * Decoded once at class load, and the two getters hand out copies, so callers cannot alter
     * these arrays.
     */
    private static final byte[] DEFAULT_NET_KEY = Arrays.hexToBytes(netWorkKeyStr);
    private static final byte[] DEFAULT_APP_KEY = Arrays.hexToBytes(appKeyStr);

    /**
     * 保存文件名：MyApplication启动时从这里读取
     */
    private static final String FILE_NAME = "com.smarthome.fiiree.STORAGE";

    public List<NodeInfo> nodes = new ArrayList<>();

    /**
     * Entry 0 is the default net key: getDefaultNetKey and convertToConfiguration read it, and
     * MeshStorageService.updateLocalMesh replaces its bytes.
     */
    public List<MeshNetKey> meshNetKeyList = new ArrayList<>();

    public List<MeshNetKey> appKeyList = new ArrayList<>();

    public int ivIndex;

    public int sequenceNumber;

    /**
     * 手机自身的单播地址
     */
    public int localAddress;

    public List<AddressRange> unicastRange = new ArrayList<>();

    /**
     * 下一个分配给新节点的地址
     */
    private int provisionIndex;

    private ExtInfo extInfo = new ExtInfo();

    /**
     * Arrays.copyOf truncates when length is below the key length and pads with zero bytes when
     * above it; createNewMesh asks for 16.
     */
    public static byte[] getByteNetWorkKey(int length) {
        return java.util.Arrays.copyOf(DEFAULT_NET_KEY, length);
    }

    public static byte[] getByteAppKey(int length) {
        return java.util.Arrays.copyOf(DEFAULT_APP_KEY, length);
    }

    /**
     * 使用默认密钥新建网络
     */
    public static MeshInfo createNewMesh(Context context) {
        return create(getByteNetWorkKey(16), getByteAppKey(16));
    }

    /**
     * 使用随机密钥新建网络
     */
    public static MeshInfo createRandomMesh(Context context) {
        // SecureRandom fills both 16-byte keys, so every call yields a new, unrelated network.
        SecureRandom random = new SecureRandom();
        byte[] netKey = new byte[16];
        byte[] appKey = new byte[16];
        random.nextBytes(netKey);
        random.nextBytes(appKey);
        return create(netKey, appKey);
    }

    /**
     * Shared setup for both factories: both keys get index 0, and the phone takes address 1 inside
     * the range 1 to 0x0400. provisionIndex starts at 2, so the first provisioned node does not
     * reuse the phone's address.
     */
    private static MeshInfo create(byte[] netKey, byte[] appKey) {
        MeshInfo meshInfo = new MeshInfo();
        meshInfo.meshNetKeyList.add(new MeshNetKey(0, netKey));
        meshInfo.appKeyList.add(new MeshNetKey(0, appKey));
        meshInfo.localAddress = 1;
        meshInfo.unicastRange.add(new AddressRange(1, 0x0400));
        meshInfo.provisionIndex = 2;
        return meshInfo;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, unlike getDefaultAppKeyIndex.
     */
    public MeshNetKey getDefaultNetKey() {
        return meshNetKeyList.get(0);
    }

    public MeshNetKey getDefaultAppKey() {
        return appKeyList.get(0);
    }

    /**
     * Falls back to index 0 when no app key exists, so callers get an index without checking the
     * list.
     */
    public int getDefaultAppKeyIndex() {
        return appKeyList.isEmpty() ? 0 : appKeyList.get(0).index;
    }

    public int getProvisionIndex() {
        return provisionIndex;
    }

    /**
     * Adds rather than sets: with provisionIndex 2, increaseProvisionIndex(3) gives 5, which
     * leaves addresses 2 to 4 taken.
     */
    public void increaseProvisionIndex(int addition) {
        provisionIndex += addition;
    }

    public void resetProvisionIndex(int index) {
        provisionIndex = index;
    }

    /**
     * 设备的静态OOB，没有时返回null（使用No OOB）
     */
    public byte[] getOOBByDeviceUUID(byte[] deviceUUID) {
        return null;
    }

    public NodeInfo getDeviceByMeshAddress(int meshAddress) {
        for (NodeInfo node : nodes) {
            if (node.meshAddress == meshAddress) {
                return node;
            }
        }
        return null;
    }

    /**
     * 加入节点，已有同地址节点时替换
     */
    public void insertDevice(NodeInfo nodeInfo) {
        // Removing first keeps at most one node per address; the new node always goes to the end
        // of the list.
        removeDeviceByMeshAddress(nodeInfo.meshAddress);
        nodes.add(nodeInfo);
    }

    public boolean removeDeviceByMeshAddress(int meshAddress) {
        NodeInfo node = getDeviceByMeshAddress(meshAddress);
        return node != null && nodes.remove(node);
    }

    public ExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(ExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * 保存到应用私有目录
     */
    public void saveOrUpdate(Context context) {
        FileSystem.writeAsObject(context, FILE_NAME, this);
    }

    /**
     * Assigns the key arrays themselves, not copies: the default net key and every app key by its
     * index, where a later duplicate index wins. It also copies IV index, sequence number, local
     * address, and device keys only for nodes that have one.
     */
    public MeshConfiguration convertToConfiguration() {
        MeshConfiguration configuration = new MeshConfiguration();
        MeshNetKey netKey = getDefaultNetKey();
        configuration.netKeyIndex = netKey.index;
        configuration.networkKey = netKey.key;
        for (MeshNetKey appKey : appKeyList) {
            configuration.appKeyMap.put(appKey.index, appKey.key);
        }
        configuration.ivIndex = ivIndex;
        configuration.sequenceNumber = sequenceNumber;
        configuration.localAddress = localAddress;
        for (NodeInfo node : nodes) {
            if (node.deviceKey != null) {
                configuration.deviceKeyMap.put(node.meshAddress, node.deviceKey);
            }
        }
        return configuration;
    }
}
