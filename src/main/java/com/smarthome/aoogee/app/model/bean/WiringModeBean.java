/*
 * One wiring mode whose fields are all set in the constructor and only read afterwards.
 */
package com.smarthome.aoogee.app.model.bean;

import java.io.Serializable;

/**
 * 调光模块的接线方式：dimMode为模式值，types为各路的类型
 */
public class WiringModeBean implements Serializable {

    private String dimMode;
    private String name;
    private boolean selected;
    private int[] types;

    public WiringModeBean(String dimMode, String name, boolean selected, Integer[] types) {
        this.dimMode = dimMode;
        this.name = name;
        this.selected = selected;
        // Unboxes into a fresh int array, so later changes to the caller's Integer array are not
        // seen; a null array or any null element throws NullPointerException here.
        this.types = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            this.types[i] = types[i];
        }
    }

    public String getDimMode() {
        return dimMode;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the internal array itself, so writing to it changes this bean.
     */
    public int[] getTypes() {
        return types;
    }
}
