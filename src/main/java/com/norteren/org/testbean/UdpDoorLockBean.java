package com.norteren.org.testbean;

/**
 * 门锁配网udp报文
 */
public class UdpDoorLockBean {
    private String id;
    private String op;
    private String uid;
    private String projid;
    private String mac;
    private String ssid;
    private String pwd;
    private String local_mq_info;
    private String cloud_mq_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProjid() {
        return projid;
    }

    public void setProjid(String projid) {
        this.projid = projid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLocal_mq_info() {
        return local_mq_info;
    }

    public void setLocal_mq_info(String local_mq_info) {
        this.local_mq_info = local_mq_info;
    }

    public String getCloud_mq_info() {
        return cloud_mq_info;
    }

    public void setCloud_mq_info(String cloud_mq_info) {
        this.cloud_mq_info = cloud_mq_info;
    }
}
