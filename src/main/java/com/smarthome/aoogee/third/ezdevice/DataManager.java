/*
 * Keeps one process-wide, in-memory map from device serial to verification code. Reads and writes
 * take the same lock, and storing null removes the entry instead of keeping a null value.
 */
package com.smarthome.aoogee.third.ezdevice;

import java.util.HashMap;
import java.util.Map;

/**
 * 萤石设备的验证码缓存（按设备序列号，仅内存）
 */
public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    private final Map<String, String> mVerifyCodeMap = new HashMap<>();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for a serial that was never set or whose code was cleared.
     */
    public synchronized String getDeviceSerialVerifyCode(String deviceSerial) {
        return mVerifyCodeMap.get(deviceSerial);
    }

    /**
     * verifyCode为null时清除
     */
    public synchronized void setDeviceSerialVerifyCode(String deviceSerial, String verifyCode) {
        if (verifyCode == null) {
            mVerifyCodeMap.remove(deviceSerial);
        } else {
            mVerifyCodeMap.put(deviceSerial, verifyCode);
        }
    }
}
