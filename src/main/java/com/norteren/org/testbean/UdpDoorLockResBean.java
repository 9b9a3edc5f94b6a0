package com.norteren.org.testbean;

public class UdpDoorLockResBean {
    private String op;
    private String mac;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
