/*
 * Holds ctrlType, panelEpid, acEpid and notifyEpid strings as a MqttParamBase, each null until set
 * and stored without checks.
 */
package com.norteren.org.mqtt.ble;


public class PanelTempAirConBindVrvReqBean extends MqttParamBase {
    private String ctrlType;
    private String panelEpid;
    private String acEpid;
    private String notifyEpid;

    /**
     * ctrlType is kept in this class's field through overridden base accessors.
     */
    @Override
    public String getCtrlType() {
        return ctrlType;
    }

    @Override
    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getPanelEpid() {
        return panelEpid;
    }

    public void setPanelEpid(String panelEpid) {
        this.panelEpid = panelEpid;
    }

    public String getAcEpid() {
        return acEpid;
    }

    public void setAcEpid(String acEpid) {
        this.acEpid = acEpid;
    }

    public String getNotifyEpid() {
        return notifyEpid;
    }

    public void setNotifyEpid(String notifyEpid) {
        this.notifyEpid = notifyEpid;
    }
}
