package com.smarthome.aoogee.app.model.ble;

/**
 * 设备配置项的状态（DeviceConfig使用，页面未引用具体值）
 */
public enum ConfigState {
}
