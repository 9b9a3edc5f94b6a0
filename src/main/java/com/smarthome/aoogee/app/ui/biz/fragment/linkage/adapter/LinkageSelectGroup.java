/*
 * Serializable bean holding one named group of LinkageSelectChild items for a selection list, plus
 * a flag and zone and type filter values. It only stores what its setters receive and does no
 * filtering of its own.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联动条件/结果选择列表的分组：可按区域、设备类型筛选其子项
 */
public class LinkageSelectGroup implements Serializable {

    private String name;
    /**
     * Starts as an empty ArrayList, so getChildren returns a list rather than null until
     * setChildren replaces it.
     */
    private List<LinkageSelectChild> children = new ArrayList<>();
    /**
     * 分组是否展开/选中
     */
    private boolean selected;
    /**
     * 筛选的区域id、设备类型
     */
    private String zoneId;
    private String etype;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LinkageSelectChild> getChildren() {
        return children;
    }

    public void setChildren(List<LinkageSelectChild> children) {
        this.children = children;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }
}
