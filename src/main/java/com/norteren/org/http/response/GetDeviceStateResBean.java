/*
 * Response giving current device state as a flat list of attribute entries. Each entry names the
 * endpoint epid, the attribute oid and its value val, all as strings. One endpoint appears once
 * per oid, so reading a device's full state means collecting every entry with its epid. The epid,
 * oid and val fields match those of MqttCmd.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.util.List;

/**
 * /wl/element/getAttr：设备当前状态
 */
public class GetDeviceStateResBean extends EntityBase222 {
    private List<AttrListBean> attrList;

    public List<AttrListBean> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<AttrListBean> attrList) {
        this.attrList = attrList;
    }

    public static class AttrListBean {
        private String epid;
        private String oid;
        private String val;

        public String getEpid() {
            return epid;
        }

        public void setEpid(String epid) {
            this.epid = epid;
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
    }
}
