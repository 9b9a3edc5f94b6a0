package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 联动中的系统消息与摄像机动作
 */
public class LinkageAlarmBean implements Serializable {
    private String msg;
    private IPCBean ipc;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public IPCBean getIpc() {
        return ipc;
    }

    public void setIpc(IPCBean ipc) {
        this.ipc = ipc;
    }
}
