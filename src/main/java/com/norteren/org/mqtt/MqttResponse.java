/*
 * Models one message from a gateway: identifying strings, a list of endpoint states, a payload
 * whose type T the caller picks, and an optional linkage alarm. Because T is erased at runtime,
 * whoever builds or parses the message must supply the concrete param type. It implements
 * Serializable, so it can be passed whole, though param and alarm then need to be serializable as
 * well or writing fails.
 */
package com.norteren.org.mqtt;

import com.norteren.org.testbean.LinkageAlarmBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 网关上报/应答，eps为端点状态，param按table/op解析为具体Bean
 */
public class MqttResponse<T> implements Serializable {
    private String id;
    private String gwMac;
    private String type;
    private String table;
    private String from;
    private String mac;
    private String epid;
    private String terminal_uid;
    private String topic;
    /**
     * Starts empty, so a message with no endpoint states still gives an empty list unless setEps
     * is handed null.
     */
    private List<MqttCmd> eps = new ArrayList<>();
    /**
     * Null until set, and its class is not checked here, so a wrong T only fails where the value
     * is read as that type.
     */
    private T param;
    private LinkageAlarmBean alarm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGwMac() {
        return gwMac;
    }

    public void setGwMac(String gwMac) {
        this.gwMac = gwMac;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getTerminal_uid() {
        return terminal_uid;
    }

    public void setTerminal_uid(String terminal_uid) {
        this.terminal_uid = terminal_uid;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<MqttCmd> getEps() {
        return eps;
    }

    public void setEps(List<MqttCmd> eps) {
        this.eps = eps;
    }

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }

    public LinkageAlarmBean getAlarm() {
        return alarm;
    }

    public void setAlarm(LinkageAlarmBean alarm) {
        this.alarm = alarm;
    }
}
