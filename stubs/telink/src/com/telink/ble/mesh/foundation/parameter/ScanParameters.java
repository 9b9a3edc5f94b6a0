// Stand-in for the Telink BLE mesh SDK (not served here): the settings of a scan for mesh devices.
package com.telink.ble.mesh.foundation.parameter;

public class ScanParameters {

    private boolean provisioned;
    private boolean single;
    private long scanTimeout = 10 * 1000L;

    /**
     * @param provisioned look for provisioned (proxy) devices instead of unprovisioned ones
     * @param single      stop at the first device found
     */
    public static ScanParameters getDefault(boolean provisioned, boolean single) {
        ScanParameters parameters = new ScanParameters();
        parameters.provisioned = provisioned;
        parameters.single = single;
        return parameters;
    }

    public boolean isProvisioned() {
        return provisioned;
    }

    public boolean isSingle() {
        return single;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    public void setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
    }
}
