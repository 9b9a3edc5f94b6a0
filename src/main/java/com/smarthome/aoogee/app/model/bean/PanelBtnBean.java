/*
 * Holds one panel button's key id and name together with its bound effect, device view and device
 * info, plus a second set of the same values with isModify flags for a pending edit. Live values
 * and modify values sit side by side, so code can stage changes in the modify fields and later
 * read the flags to learn which ones to apply. A separate knob effect, abKnob, has its own modify
 * flag, and sameGateway is a plain flag with no link to the others.
 */
package com.smarthome.aoogee.app.model.bean;

import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;

import java.io.Serializable;

public class PanelBtnBean implements Serializable {

    String keyId;

    String name;

    ActionBean actionBean;

    DeviceViewBean deviceViewBean;

    DeviceIBean deviceIBean;

    /**
     * Selection state of the button itself, separate from the selected flag inside each
     * ActionBean.
     */
    boolean selected;

    boolean isModifyName;

    String nameModify;

    boolean isModifyAction;

    ActionBean actionBeanModify;

    boolean isModifyDevice;

    DeviceViewBean deviceViewBeanModify;

    DeviceIBean deviceIBeanModify;

    ActionBean abKnob;

    private boolean sameGateway;

    boolean isModifyKnob;

    /**
     * The current, staged and knob effects each start as a fresh default ActionBean, so their
     * getters return null only if a setter stores null; both device fields, both staged device
     * fields and nameModify start null.
     */
    public PanelBtnBean(String name, String keyId) {
        this.name = name;
        this.actionBean = new ActionBean();
        this.actionBeanModify = new ActionBean();
        this.keyId = keyId;
        abKnob = new ActionBean();
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ActionBean getActionBean() {
        return actionBean;
    }

    public void setActionBean(ActionBean actionBean) {
        this.actionBean = actionBean;
    }

    /**
     * A null field yields a new empty DeviceViewBean that is not stored, so changes made to the
     * returned object are lost and each call gives a different instance.
     */
    public DeviceViewBean getDeviceViewBean() {
        return deviceViewBean == null ? new DeviceViewBean() : deviceViewBean;
    }

    public void setDeviceViewBean(DeviceViewBean deviceViewBean) {
        this.deviceViewBean = deviceViewBean;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same fallback as getDeviceViewBean: a fresh, unsaved DeviceIBean whenever the field is null.
     */
    public DeviceIBean getDeviceIBean() {
        return deviceIBean == null ? new DeviceIBean() : deviceIBean;
    }

    public void setDeviceIBean(DeviceIBean deviceIBean) {
        this.deviceIBean = deviceIBean;
    }

    public boolean isModifyName() {
        return isModifyName;
    }

    public void setModifyName(boolean modifyName) {
        isModifyName = modifyName;
    }

    public boolean isModifyAction() {
        return isModifyAction;
    }

    public void setModifyAction(boolean modifyAction) {
        isModifyAction = modifyAction;
    }

    public boolean isModifyDevice() {
        return isModifyDevice;
    }

    public void setModifyDevice(boolean modifyDevice) {
        isModifyDevice = modifyDevice;
    }

    public String getNameModify() {
        return nameModify;
    }

    public void setNameModify(String nameModify) {
        this.nameModify = nameModify;
    }

    public ActionBean getActionBeanModify() {
        return actionBeanModify;
    }

    public void setActionBeanModify(ActionBean actionBeanModify) {
        this.actionBeanModify = actionBeanModify;
    }

    /**
     * Unlike getDeviceViewBean there is no fallback, so this returns null until
     * setDeviceViewBeanModify runs.
     */
    public DeviceViewBean getDeviceViewBeanModify() {
        return deviceViewBeanModify;
    }

    public void setDeviceViewBeanModify(DeviceViewBean deviceViewBeanModify) {
        this.deviceViewBeanModify = deviceViewBeanModify;
    }

    public DeviceIBean getDeviceIBeanModify() {
        return deviceIBeanModify;
    }

    public void setDeviceIBeanModify(DeviceIBean deviceIBeanModify) {
        this.deviceIBeanModify = deviceIBeanModify;
    }

    public ActionBean getAbKnob() {
        return abKnob;
    }

    public void setAbKnob(ActionBean abKnob) {
        this.abKnob = abKnob;
    }

    public boolean isModifyKnob() {
        return isModifyKnob;
    }

    public void setModifyKnob(boolean modifyKnob) {
        isModifyKnob = modifyKnob;
    }

    public boolean isSameGateway() {
        return sameGateway;
    }

    public void setSameGateway(boolean sameGateway) {
        this.sameGateway = sameGateway;
    }
}
