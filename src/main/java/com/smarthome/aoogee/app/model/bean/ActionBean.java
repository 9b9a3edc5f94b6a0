/*
 * Serializable value for one light effect: an effect id, an image resource id and a display name,
 * plus a selection flag that this class stores but never reads itself.
 */
package com.smarthome.aoogee.app.model.bean;

import com.smarthome.aoogee.R;

import java.io.Serializable;

/**
 * 灯的效果数据结构
 */
public class ActionBean implements Serializable {

    private int actionId;
    private int imgPath;
    private String actionName;
    private boolean isSelected;

    /**
     * Placeholder effect built from the forbid icon and the fixed name "无效果"; isSelected keeps its
     * field default of false. PanelBtnBean fills all three of its effect slots with this
     * constructor.
     */
    public ActionBean() {
        this.actionId = 0xff;
        this.imgPath = R.mipmap.icon_panel_action_forbid;
        this.actionName = "无效果";
    }

    public ActionBean(int actionId, int imgPath, String actionName) {
        this.actionId = actionId;
        this.imgPath = imgPath;
        this.actionName = actionName;
        this.isSelected = false;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getImgPath() {
        return imgPath;
    }

    public void setImgPath(int imgPath) {
        this.imgPath = imgPath;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
