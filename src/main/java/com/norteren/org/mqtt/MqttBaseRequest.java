/*
 * Common fields of an MQTT request sent to a gateway. Every field is a string with no default, so
 * any field left unset is null. gwMac holds the target gateway's mac.
 */
package com.norteren.org.mqtt;

/**
 * 发往网关的mqtt请求公共字段
 */
public class MqttBaseRequest {
    /**
     * Set for each request. Nothing here generates or checks it, so if replies are matched by id,
     * the caller must keep it unique.
     */
    private String id;
    private String nid;
    private String node;
    private String table;
    private String type;
    private String app;
    private String gwMac;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getGwMac() {
        return gwMac;
    }

    public void setGwMac(String gwMac) {
        this.gwMac = gwMac;
    }
}
