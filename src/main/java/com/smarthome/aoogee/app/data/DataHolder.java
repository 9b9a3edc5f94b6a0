/*
 * Process-wide key-value store for handing large objects between pages without serializing them;
 * the eager singleton's map is guarded by synchronized methods. Nothing here removes entries, so a
 * value stays until its key is overwritten.
 */
package com.smarthome.aoogee.app.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面间传递较大数据的内存容器
 */
public class DataHolder {

    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> mData = new HashMap<>();

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setData(String key, Object value) {
        mData.put(key, value);
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public synchronized Object getData(String key) {
        return mData.get(key);
    }
}
