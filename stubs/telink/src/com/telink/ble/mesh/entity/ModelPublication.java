// Stand-in for the Telink BLE mesh SDK (not served here): the publication settings of one model (fields as in a Config Model Publication Set).
package com.telink.ble.mesh.entity;

public class ModelPublication {

    public int elementAddress;
    public int publishAddress;
    public int appKeyIndex;
    public int credentialFlag;
    public int ttl = 0xFF;
    /** publish period: bits 0-5 steps, bits 6-7 resolution (100 ms, 1 s, 10 s, 10 min) */
    public byte period;
    public int retransmitCount;
    public int retransmitIntervalSteps;
    public int modelId;
    public boolean sig;

    public static ModelPublication createDefault(int elementAddress, int publishAddress, int appKeyIndex,
                                                 long periodMillis, int modelId, boolean sig) {
        ModelPublication publication = new ModelPublication();
        publication.elementAddress = elementAddress;
        publication.publishAddress = publishAddress;
        publication.appKeyIndex = appKeyIndex;
        publication.period = encodePeriod(periodMillis);
        publication.modelId = modelId;
        publication.sig = sig;
        return publication;
    }

    private static byte encodePeriod(long millis) {
        long[] units = {100L, 1000L, 10 * 1000L, 10 * 60 * 1000L};
        for (int res = 0; res < units.length; res++) {
            long steps = millis / units[res];
            if (steps <= 0x3F) {
                return (byte) ((res << 6) | steps);
            }
        }
        return (byte) 0xFF;
    }

    public byte[] toBytes() {
        int modelLen = sig ? 2 : 4;
        byte[] b = new byte[9 + modelLen];
        b[0] = (byte) elementAddress;
        b[1] = (byte) (elementAddress >> 8);
        b[2] = (byte) publishAddress;
        b[3] = (byte) (publishAddress >> 8);
        b[4] = (byte) appKeyIndex;
        b[5] = (byte) (((appKeyIndex >> 8) & 0x0F) | ((credentialFlag & 1) << 4));
        b[6] = (byte) ttl;
        b[7] = period;
        b[8] = (byte) ((retransmitCount & 0x07) | (retransmitIntervalSteps << 3));
        for (int i = 0; i < modelLen; i++) {
            b[9 + i] = (byte) (modelId >> (8 * i));
        }
        return b;
    }
}
