/*
 * One mesh key with its index, in public fields; MeshStorageService replaces key in place, and
 * getKey returns that same array.
 */
package com.smarthome.aoogee.app.model.ble;

import java.io.Serializable;

/**
 * 网络密钥（也用于应用密钥）：index为密钥索引，key为16字节密钥
 */
public class MeshNetKey implements Serializable {
    public int index;
    public byte[] key;

    public MeshNetKey(int index, byte[] key) {
        this.index = index;
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }
}
