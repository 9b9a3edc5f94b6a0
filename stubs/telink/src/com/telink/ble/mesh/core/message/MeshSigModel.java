// Stand-in for the Telink BLE mesh SDK (not served here): the Bluetooth SIG model ids the app uses.
package com.telink.ble.mesh.core.message;

public enum MeshSigModel {

    SIG_MD_TIME_S(0x1200),
    SIG_MD_LIGHTNESS_S(0x1300),
    SIG_MD_LIGHT_CTL_TEMP_S(0x1306);

    public final int modelId;

    MeshSigModel(int modelId) {
        this.modelId = modelId;
    }
}
