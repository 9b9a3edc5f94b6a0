// Stand-in for the Telink BLE mesh SDK (not served here): the status codes of configuration messages.
package com.telink.ble.mesh.core.message.config;

public enum ConfigStatus {

    SUCCESS(0x00),
    INVALID_ADDRESS(0x01),
    INVALID_MODEL(0x02),
    INVALID_APPKEY_INDEX(0x03),
    INVALID_NETKEY_INDEX(0x04),
    INSUFFICIENT_RESOURCES(0x05);

    public final int code;

    ConfigStatus(int code) {
        this.code = code;
    }
}
