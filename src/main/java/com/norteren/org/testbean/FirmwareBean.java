package com.norteren.org.testbean;

/**
 * 固件升级列表项，object为NodeInfo或DeviceViewBean
 */
public class FirmwareBean {
    private Object object;
    private OtaState otaState;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public OtaState getOtaState() {
        return otaState;
    }

    public void setOtaState(OtaState otaState) {
        this.otaState = otaState;
    }

    public enum OtaState {
        NO_VER, NO_NEW_VER, PREPARE, INSTALLED, INSTALL_FAIL
    }
}
