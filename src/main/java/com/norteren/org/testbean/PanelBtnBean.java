/*
 * Serializable state for one button of a device panel: its display name, its key index, the bound
 * action, and a bound target that is either a DeviceViewBean or a DeviceIBean. A parallel set of
 * flag and "Modify" fields holds pending edits apart from the current values, so an edit can be
 * dropped without touching them. DevicePanelActivity creates one bean per command of the device,
 * fills it from the server keypad list, and stores the list in the panel cache.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

public class PanelBtnBean implements Serializable{

    /**
     * name: 按钮名称，如 "按键1"
     * keyId: 按键编号 0,1,2,3
     */

    String name;
    /**
     * Holds the button's zero-based position as text; DevicePanelActivity passes
     * String.valueOf(i), so the third button gets "2".
     */
    String keyId;
    /**
     * Starts as a blank ActionBean, not null, so getActionBean is non-null until a setter passes
     * null.
     */
    ActionBean actionBean;
    /**
     * DevicePanelActivity.getPanelData fills this field when the action number is 10 or less;
     * otherwise it looks for a DeviceIBean scene match.
     */
    DeviceViewBean deviceViewBean;
    /**
     * Filled when the action number is above 10 and the actor matches a scene's val; otherwise it
     * stays null or keeps its earlier value.
     */
    DeviceIBean deviceIBean;
    boolean selected;

    /** 是否是编辑模式 */
    boolean isModifyName;
    /**
     * Pending name, used together with isModifyName; name stays unchanged until something copies
     * this value over.
     */
    String nameModify;

    boolean isModifyAction;
    /**
     * Pending action and device choices, each paired with its own isModify flag.
     */
    ActionBean actionBeanModify;

    boolean isModifyDevice;
    DeviceViewBean deviceViewBeanModify;
    DeviceIBean deviceIBeanModify;

    /**
     * Only name, keyId and a blank action are set here; both device targets and every Modify field
     * start null or false.
     */
    public PanelBtnBean(String name, String keyId) {
        this.name = name;
        this.actionBean = new ActionBean();
        this.keyId = keyId;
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

    public DeviceViewBean getDeviceViewBean() {
        return deviceViewBean;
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

    public DeviceIBean getDeviceIBean() {
        return deviceIBean;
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
}
