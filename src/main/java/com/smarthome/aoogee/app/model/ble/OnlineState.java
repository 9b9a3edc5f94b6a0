/*
 * Maps a reported switch value to a node state, with OFFLINE as the fallback.
 */
package com.smarthome.aoogee.app.model.ble;

/**
 * 节点在线状态，st为设备上报的开关值
 */
public enum OnlineState {
    OFFLINE(-1),
    OFF(0),
    ON(1);

    public final int st;

    OnlineState(int st) {
        this.st = st;
    }

    /**
     * 0为关，1为开，其他为离线
     */
    public static OnlineState getBySt(int st) {
        // Linear search over the three values, e.g. 1 gives ON, while 5 and -1 both give OFFLINE.
        for (OnlineState state : values()) {
            if (state.st == st) {
                return state;
            }
        }
        return OFFLINE;
    }
}
