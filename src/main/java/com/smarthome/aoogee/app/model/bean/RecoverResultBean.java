/*
 * Plain holder for the op and result strings of a gateway recovery reply; it adds no checks, so
 * the meaning of result values is left to the caller.
 */
package com.smarthome.aoogee.app.model.bean;

import java.io.Serializable;

/**
 * 网关恢复结果（MQTT回复的param）
 */
public class RecoverResultBean implements Serializable {

    private String op;
    private String result;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
