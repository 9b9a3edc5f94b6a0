/*
 * Describes a coloured-light plan with its pid, name, plan type, oid, acts string, and the epid,
 * floor and area it belongs to.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 彩灯方案，planType不为空时为内置方案
 */
public class ColouredLightPlan implements Serializable {
    private String pid;
    private String name;
    private String planType;
    private String oid;
    /**
     * Kept as one string rather than a parsed structure; nothing here reads or checks its
     * contents.
     */
    private String acts;
    private String epid;
    private String floorId;
    private String areaId;

    /**
     * Leaves every field null, so the plan is filled later through setters.
     */
    public ColouredLightPlan() {
    }

    /**
     * Sets only name, planType and pid, in that argument order, which differs from the field
     * order; oid, acts, epid, floorId and areaId stay null.
     */
    public ColouredLightPlan(String name, String planType, String pid) {
        this.name = name;
        this.planType = planType;
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getActs() {
        return acts;
    }

    public void setActs(String acts) {
        this.acts = acts;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
}
