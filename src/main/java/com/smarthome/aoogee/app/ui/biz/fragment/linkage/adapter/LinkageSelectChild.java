/*
 * Serializable holder for one selectable linkage item. It carries a type code, display text,
 * device property fields, a delay, weekday and time-range strings, system message data, an
 * arbitrary payload object and a selection flag. It travels between screens in Bundles. The result
 * adapter casts object to DeviceViewBean for non-monitor items, and the time fragment reads and
 * writes timeWeekDay and timeRange.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter;

import com.norteren.org.testbean.IPCBean;
import com.norteren.org.testbean.LinkageAlarmBean;

import java.io.Serializable;

public class LinkageSelectChild implements Serializable {

    /**
     * Held as text; the TYPE_ constants below are the values getIntType yields for it.
     */
    private String type; //类型（子项类型）,-1:所有信息；-2:APP消息；-3:监控；-4:短信；-5:时间点；-6:时间范围
    private String name; //名称
    private String des; //描述

    /**
     * 设备的epid
     */
    private String epid;

    private String copid;

    /**
     * 属性id
     */
    private String oid;

    /**
     * 属性值
     */
    private String val;


    //延时的时间
    private String delay;
    //监控时间时间段所选择的星期数（七天以"|"为分隔符）
    private String timeWeekDay;
    //时间段，选择的时间范围：11:00-12:00;（24小时制）,中间以'-'分隔
    private String timeRange;

    private String sysMsgType; //系统通知消息的类型

    private LinkageAlarmBean sysAlarm; //系统通知消息的报警内容

    /**
     * 子项存放的具体的实体类
     */
    private Object object;

    private IPCBean ipcBean;

    private boolean selected;

    public static final int TYPE_MSG_All = -1;
    public static final int TYPE_MSG_APP = -2;
    public static final int TYPE_MONITOR = -3;
    public static final int TYPE_MSG_SHORT_MSG = -4;
    public static final int TYPE_TIME_POINT = -5;
    public static final int TYPE_TIME_RANG = -6;

    public String getType() {
        return type;
    }

    /**
     * Parses type as hex and returns -100 when type is null or not hex. setType(-3) stores "-3",
     * which parses back to -3, so the single-digit constants -1 to -6 round-trip exactly, but
     * "-10" would read back as -16.
     */
    public int getIntType() {
        int typeInt = -100;
        try {
            typeInt = Integer.parseInt(type, 16);
        } catch (Exception e) {
        }
        return typeInt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType(int type) {
        // Stores the decimal text of the value, which getIntType later reads as hex.
        this.type = type + "";
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean checked) {
        this.selected = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getTimeWeekDay() {
        return timeWeekDay;
    }

    public void setTimeWeekDay(String timeWeekDay) {
        this.timeWeekDay = timeWeekDay;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getSysMsgType() {
        return sysMsgType;
    }

    public void setSysMsgType(String sysMsgType) {
        this.sysMsgType = sysMsgType;
    }

    public LinkageAlarmBean getSysAlarm() {
        return sysAlarm;
    }

    public void setSysAlarm(LinkageAlarmBean sysAlarm) {
        this.sysAlarm = sysAlarm;
    }

    public IPCBean getIpcBean() {
        return ipcBean;
    }

    public void setIpcBean(IPCBean ipcBean) {
        this.ipcBean = ipcBean;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getCopid() {
        return copid;
    }

    public void setCopid(String copid) {
        this.copid = copid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }
}
