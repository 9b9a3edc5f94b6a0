/*
 * Upload response holding only errorCode as a string; unlike EntityBase there is no success
 * helper, so comparing it with "0" is left to the reader.
 */
package com.smarthome.aoogee.app.model;

import java.io.Serializable;

/**
 * 文件上传结果，errorCode为"0"表示成功
 */
public class EntityUploadFile implements Serializable {

    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
