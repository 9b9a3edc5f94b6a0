/*
 * Holds a type string, a list of time, lightness and temp entries and a list of light epids, on
 * top of the fields inherited from EntityBase222. Both list getters create an empty list in place
 * of null, so callers can append without checks.
 */
package com.norteren.org.http.request;

import com.norteren.org.testbean.EntityBase222;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RhythmReqBean extends EntityBase222 implements Serializable {

    /**
     * Defaults to "0", so a bean built without setType still carries that value.
     */
    private String type = "0";
    private List<LightCfgBean> lightCfg = new ArrayList<>();
    /**
     * Starts null, unlike lightCfg; it only becomes an empty list the first time getLightEpids is
     * called.
     */
    private List<String> lightEpids;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<LightCfgBean> getLightCfg() {
        if (lightCfg == null) {
            lightCfg = new ArrayList<>();
        }
        return lightCfg;
    }

    public void setLightCfg(List<LightCfgBean> lightCfg) {
        this.lightCfg = lightCfg;
    }

    public List<String> getLightEpids() {
        if (lightEpids == null) {
            lightEpids = new ArrayList<>();
        }
        return lightEpids;
    }

    public void setLightEpids(List<String> lightEpids) {
        this.lightEpids = lightEpids;
    }

    /**
     * Static nested, so entries are created without a RhythmReqBean instance.
     */
    public static class LightCfgBean implements Serializable {

        private String time;
        private String lightness;
        private String temp;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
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
    }
}
