// Stand-in for the Telink BLE mesh SDK (not served here): mesh byte and advertising helpers.
package com.telink.ble.mesh.core;

import com.telink.ble.mesh.util.Arrays;

import java.nio.ByteOrder;

public final class MeshUtils {

    /** 16-bit UUIDs of the Mesh Provisioning and Mesh Proxy services */
    private static final int UUID_MESH_PROVISIONING = 0x1827;
    private static final int UUID_MESH_PROXY = 0x1828;
    /** OOB information bit: certificate-based provisioning supported */
    private static final int OOB_CERTIFICATE = 1 << 7;

    private MeshUtils() {
    }

    public static String bytesToHex(byte[] data) {
        return Arrays.bytesToHexString(data);
    }

    /**
     * @param key       the key as hex digits
     * @param hexLength the number of hex digits expected (32 for a 128-bit key)
     * @return the key bytes, or null if the string is not hex of that length
     */
    public static byte[] stringKeyToByte(String key, int hexLength) {
        if (key == null || key.length() != hexLength) {
            return null;
        }
        return Arrays.hexToBytes(key);
    }

    /**
     * The service data of the mesh service in an advertising record.
     *
     * @param unprovisioned true: Mesh Provisioning service (device UUID + OOB info),
     *                      false: Mesh Proxy service
     * @return the data after the service UUID, or null if absent
     */
    public static byte[] getMeshServiceData(byte[] scanRecord, boolean unprovisioned) {
        if (scanRecord == null) {
            return null;
        }
        int uuid = unprovisioned ? UUID_MESH_PROVISIONING : UUID_MESH_PROXY;
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            // 0x16: service data with a 16-bit UUID
            if (type == 0x16 && len >= 3) {
                int serviceUuid = (scanRecord[i + 2] & 0xFF) | ((scanRecord[i + 3] & 0xFF) << 8);
                if (serviceUuid == uuid) {
                    byte[] data = new byte[len - 3];
                    System.arraycopy(scanRecord, i + 4, data, 0, data.length);
                    return data;
                }
            }
            i += len + 1;
        }
        return null;
    }

    public static boolean isCertSupported(int oobInfo) {
        return (oobInfo & OOB_CERTIFICATE) != 0;
    }

    public static int bytes2Integer(byte[] data, ByteOrder order) {
        return bytes2Integer(data, 0, data.length, order);
    }

    /** up to 4 bytes from offset, unsigned */
    public static int bytes2Integer(byte[] data, int offset, int size, ByteOrder order) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            int b = data[offset + i] & 0xFF;
            int shift = order == ByteOrder.LITTLE_ENDIAN ? 8 * i : 8 * (size - 1 - i);
            value |= b << shift;
        }
        return value;
    }

    public static byte[] integer2Bytes(int value, int size, ByteOrder order) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            int shift = order == ByteOrder.LITTLE_ENDIAN ? 8 * i : 8 * (size - 1 - i);
            out[i] = (byte) (value >> shift);
        }
        return out;
    }
}
