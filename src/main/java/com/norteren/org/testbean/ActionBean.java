/*
 * Serializable holder for one selectable action with an int id, an int image value, a name and a
 * selected flag. The no-argument constructor leaves every field at its default value, and the
 * setters change fields one at a time.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 动作的Bean
 */
public class ActionBean implements Serializable {

    private int actionId;
    private int imgPath;
    private String actionName;

    public ActionBean(){

    }

    public ActionBean(int actionId, int imgPath, String actionName) {
        super();
        this.actionId = actionId;
        this.imgPath = imgPath;
        this.actionName = actionName;
        // The full constructor always starts the action unselected, even if the same bean is
        // reused.
        this.isSelected = false;
    }

    /** 动作id */
    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /** 动作Img路径 */
    public int getImgPath() {
        return imgPath;
    }

    public void setImgPath(int imgPath) {
        this.imgPath = imgPath;
    }

    /** 动作名称*/
    public String getActionName() {
        return actionName;
    }

    /**
     * The parameter name differs from the field, but the method only sets the action name.
     */
    public void setActionName(String articles) {
        this.actionName = articles;
    }

    /** 是否选中 */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
