/*
 * Describes a device that can take an update: image type, a forceUpdate flag kept as a string,
 * serial, model and the endpoint ids it covers.
 */
package com.norteren.org.mqtt.ble;

public class CanUpdateDevBean {
    private String imgType;
    private String forceUpdate;
    private String sn;
    private String model;
    /**
     * The array is stored as given, not copied, so later changes to the caller's array show
     * through getEpids.
     */
    private String[] epids;

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String[] getEpids() {
        return epids;
    }

    public void setEpids(String[] epids) {
        this.epids = epids;
    }
}
