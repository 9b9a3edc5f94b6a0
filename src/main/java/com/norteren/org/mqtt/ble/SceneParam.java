/*
 * Holds one scene's device settings as strings plus a list of MqttCmd commands, and is
 * Serializable. Fields map to JSON through fastjson annotations: RGB is written under the key RGB,
 * and eps is excluded from fastjson in both directions. addCmd builds commands into eps, replacing
 * an existing entry for the same epid and oid rather than adding a duplicate.
 */
package com.norteren.org.mqtt.ble;

import com.alibaba.fastjson.annotation.JSONField;
import com.norteren.org.mqtt.MqttCmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


public class SceneParam implements Serializable {
    private String acEpid;
    private String protocol;
    private String onoff;
    private String mode;
    private String speed;
    private String dir;
    private String type;
    private String epid;
    private String trip;
    private String delay;
    /**
     * Pins the JSON key to exactly RGB rather than a name derived from the getter.
     */
    @JSONField(name = "RGB")
    private String RGB;
    private String temp;
    private String lightness;
    /**
     * Kept out of fastjson output and input, so commands added through addCmd do not appear when
     * this object is converted to JSON.
     */
    @JSONField(deserialize = false, serialize = false)
    private List<MqttCmd> eps = new ArrayList<>();
    private String[] daliSceneId;


    public SceneParam() {
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getOnoff() {
        return onoff;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public String getLightness() {
        return lightness;
    }

    public void setLightness(String lightness) {
        this.lightness = lightness;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getRGB() {
        return RGB;
    }

    public void setRGB(String RGB) {
        this.RGB = RGB;
    }

    public String getAcEpid() {
        return acEpid;
    }

    public void setAcEpid(String acEpid) {
        this.acEpid = acEpid;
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

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public List<MqttCmd> getEps() {
        return eps;
    }

    public void setEps(List<MqttCmd> eps) {
        this.eps = eps;
    }

    public String[] getDaliSceneId() {
        return daliSceneId;
    }

    public void setDaliSceneId(String[] daliSceneId) {
        this.daliSceneId = daliSceneId;
    }

    /**
     * Delegates with a delay of "0", which means no delay is set on the command.
     */
    public void addCmd(String epid, String oid, String val) {
        addCmd(epid, oid, val, "0");
    }

    public void addCmd(String epid, String oid, String val, String delay) {
        MqttCmd mqttCmd = new MqttCmd();
        mqttCmd.setEpid(epid);
        mqttCmd.setOid(oid);
        mqttCmd.setVal(val);
        // Only a delay other than "0" is copied onto the command; a null delay throws
        // NullPointerException here, before eps is touched.
        if (!delay.equals("0")) mqttCmd.setDelay(delay);

        // Linear search for a command with the same epid and oid. For example, with eps holding
        // (e1, o1, "1"), addCmd("e1", "o1", "0") replaces index 0 in place and keeps the size at
        // one, while addCmd("e2", "o1", "1") finds no match and appends. A stored command whose
        // getEpid() returns null makes this comparison throw NullPointerException.
        for (int i = 0; i < eps.size(); i++) {
            if (eps.get(i).getEpid().equals(epid) && eps.get(i).getOid().equals(oid)) {
                eps.set(i, mqttCmd);
                return;
            }
        }
        // No match was found, so the command goes at the end, keeping insertion order.
        eps.add(mqttCmd);
    }
}
