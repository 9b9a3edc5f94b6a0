package com.smarthome.aoogee.app.model.ble;

/**
 * 私有配网的目标设备类型（页面只读取values()）
 */
public enum PrivateDevice {
}
