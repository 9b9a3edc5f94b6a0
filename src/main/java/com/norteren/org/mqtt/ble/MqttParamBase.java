/*
 * Supplies op and ctrlType to every param bean that extends it; both are private, so subclasses
 * set them through these setters.
 */
package com.norteren.org.mqtt.ble;

import java.io.Serializable;

/**
 * param公共字段：操作名与控制方式
 */
public class MqttParamBase implements Serializable {
    private String op;
    private String ctrlType;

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
}
