package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 场景中空调的预设状态
 */
public class ScenePresetAirConBean implements Serializable {
    private String etype;
    private String acEpid;
    private String onoff;
    private String temp;
    private String mode;
    private String speed;
    private String dir;

    public ScenePresetAirConBean(String etype, String acEpid, String onoff, String temp, String mode, String speed, String dir) {
        this.etype = etype;
        this.acEpid = acEpid;
        this.onoff = onoff;
        this.temp = temp;
        this.mode = mode;
        this.speed = speed;
        this.dir = dir;
    }

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public String getAcEpid() {
        return acEpid;
    }

    public void setAcEpid(String acEpid) {
        this.acEpid = acEpid;
    }

    public String getOnoff() {
        return onoff;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
