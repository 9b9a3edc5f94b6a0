/*
 * Base for response beans; subclasses inherit status and msg.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 接口返回基类：status "0"成功，msg为提示信息
 */
public class EntityBase222 implements Serializable {
    /**
     * Public as well as exposed through accessors, so subclasses and callers may read or write
     * them directly.
     */
    public String status;
    public String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
