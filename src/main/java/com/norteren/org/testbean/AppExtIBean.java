/*
 * Holds one ext entry: a command oid and command value plus a name and value, all strings with
 * plain accessors, null until set, in a Serializable bean.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * appExtend下的ext项
 */
public class AppExtIBean implements Serializable {
    private String cmdOid;
    private String cmdVal;
    private String name;
    private String value;

    public String getCmdOid() {
        return cmdOid;
    }

    public void setCmdOid(String cmdOid) {
        this.cmdOid = cmdOid;
    }

    public String getCmdVal() {
        return cmdVal;
    }

    public void setCmdVal(String cmdVal) {
        this.cmdVal = cmdVal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
