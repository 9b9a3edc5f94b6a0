/*
 * Mutable bean for one panel key binding. All nine fields are strings, including numeric-looking
 * ones such as index and iconIndex, so their numbers travel as text. Because the same shape serves
 * as both request body and list item, a row read from a list can be changed with setters and sent
 * back with the same structure.
 */
package com.norteren.org.http.request;

/**
 * 面板按键绑定（请求与列表项共用）
 */
public class PanelUpdateReqBean {
    private String epid;
    /**
     * Stored as text; a caller that needs a number parses it.
     */
    private String index;
    private String name;
    private String action;
    private String knobAction;
    private String actor;
    private String dst;
    private String iconIndex;
    /**
     * Not set by any constructor, so it stays null until setType is called.
     */
    private String type;

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getKnobAction() {
        return knobAction;
    }

    public void setKnobAction(String knobAction) {
        this.knobAction = knobAction;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public String getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(String iconIndex) {
        this.iconIndex = iconIndex;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
