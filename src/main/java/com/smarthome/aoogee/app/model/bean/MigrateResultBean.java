/*
 * Plain serializable holder for three strings, op, ctrlType and state. Each stays null until its
 * setter runs, and no value is checked or parsed here.
 */
package com.smarthome.aoogee.app.model.bean;

import java.io.Serializable;

public class MigrateResultBean implements Serializable {

    private String op;
    private String ctrlType;
    private String state;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getCtrlType() {
        return ctrlType;
    }

    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
