package com.norteren.org.testbean;

/**
 * 高级设置项，status "1"为开启，messageType为切换时发出的事件
 */
public class MoreAdvanceSettingBean {
    private String name;
    private String key;
    private String status;
    private int messageType;

    public int sortId;

    public MoreAdvanceSettingBean(int sortId, String name, String key, String status, int messageType) {
        this.sortId = sortId;
        this.name = name;
        this.key = key;
        this.status = status;
        this.messageType = messageType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public boolean isEnable() {
        return "1".equals(status);
    }
}
