package com.norteren.org.testbean;

/**
 * 提醒消息
 */
public class ReminderBean {
    private String msg;
    private String createDate;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
