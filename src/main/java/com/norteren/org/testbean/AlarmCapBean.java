/*
 * Describes one zone of an alarm device: the device, the zone number and name, and three coded
 * flags. All of these are held as strings and serialized together.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 布防区
 *
 *
 */
public class AlarmCapBean implements Serializable {
    private String epid;//报警器设备id
    /**
     * The range is not enforced; setZoneId stores any string, including null or an out-of-range
     * number.
     */
    private String zoneId;//防区id 1-32
    private String zoneName;//报警区域名称
    /**
     * Because 0 means on here, a caller that treats "1" as true reads the switch inverted;
     * triggleFlag uses the same coding.
     */
    private String openFlag;//报警开关状态 0-开 1-关
    /**
     * One code is FF, so parsing zoneType with Integer.parseInt throws NumberFormatException for
     * unpaired zones; compare the string values instead.
     */
    private String zoneType;//防区类型码 0-有定义有配对 1-无定义有配对 2-不能动作 3-不能动作（此类型不显示） FF-无配对
    private String triggleFlag;//触发报警开关 0-开 1-关

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(String openFlag) {
        this.openFlag = openFlag;
    }

    public String getZoneType() {
        return zoneType;
    }

    public void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    public String getTriggleFlag() {
        return triggleFlag;
    }

    public void setTriggleFlag(String triggleFlag) {
        this.triggleFlag = triggleFlag;
    }
}
