/*
 * Gathers the strings for saving a device under a parent epid: name, model, serial, type and
 * address fields, plus a floor id and factory name. Those last two carry @Expose(serialize =
 * false), which only a Gson built with excludeFieldsWithoutExposeAnnotation reads; such a Gson
 * leaves them out of its output.
 */
package com.norteren.org.http.request;

import com.google.gson.annotations.Expose;

public class SaveThirdDeviceReqBean {

    /**
     * All fields start null and no constructor sets them, so each must be filled through its
     * setter.
     */
    private String parentEpid;
    private String name;
    private String modelUuid;
    private String realSn;
    private String elemType;
    private String ctrlType;
    private String interType;
    private String dchan;
    private String areaIndex;
    private String addr1;
    private String addr2;

    @Expose(serialize = false)
    private String floorId;

    @Expose(serialize = false)
    private String factoryName;

    public String getModelUuid() {
        return modelUuid;
    }

    public void setModelUuid(String modelUuid) {
        this.modelUuid = modelUuid;
    }

    public String getRealSn() {
        return realSn;
    }

    public void setRealSn(String realSn) {
        this.realSn = realSn;
    }

    public String getElemType() {
        return elemType;
    }

    public void setElemType(String elemType) {
        this.elemType = elemType;
    }

    public String getCtrlType() {
        return ctrlType;
    }

    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    public String getInterType() {
        return interType;
    }

    public void setInterType(String interType) {
        this.interType = interType;
    }

    /**
     * Spelled getdchan with a lowercase d; code that looks this accessor up by name must use that
     * exact spelling.
     */
    public String getdchan() {
        return dchan;
    }

    public void setdchan(String dchan) {
        this.dchan = dchan;
    }

    public String getAddr1() {
        return addr1;
    }

    public void setAddr1(String addr1) {
        this.addr1 = addr1;
    }

    public String getAddr2() {
        return addr2;
    }

    public void setAddr2(String addr2) {
        this.addr2 = addr2;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(String areaIndex) {
        this.areaIndex = areaIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentEpid() {
        return parentEpid;
    }

    public void setParentEpid(String parentEpid) {
        this.parentEpid = parentEpid;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }
}
