/*
 * Value object for one DO mode; all three fields are set only in the constructor and then read
 * through getters.
 */
package com.smarthome.aoogee.app.model.bean;

import java.io.Serializable;

/**
 * 温控面板的DO模式：doModel为模式值，types为各路输出是否使用
 */
public class DoModeBean implements Serializable {

    private int doModel;
    private String name;
    private Integer[] types;

    /**
     * types keeps the caller's array itself, so later writes to that array show through getTypes,
     * and its elements may be null.
     */
    public DoModeBean(int doModel, String name, Integer[] types) {
        this.doModel = doModel;
        this.name = name;
        this.types = types;
    }

    public int getDoModel() {
        return doModel;
    }

    public String getName() {
        return name;
    }

    public Integer[] getTypes() {
        return types;
    }
}
