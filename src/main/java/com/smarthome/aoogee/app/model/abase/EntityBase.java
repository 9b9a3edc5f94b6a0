/*
 * Base of API responses carrying a string code and message, and the subclasses inherit the success
 * check.
 */
package com.smarthome.aoogee.app.model.abase;

import java.io.Serializable;

/**
 * 接口返回基类，code为"0"表示成功
 */
public class EntityBase implements Serializable {

    private String code;
    private String message;

    /**
     * The literal comes first, so a null code gives false instead of throwing, and variants such
     * as "00" also count as failure.
     */
    public boolean isSuccess() {
        return "0".equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
