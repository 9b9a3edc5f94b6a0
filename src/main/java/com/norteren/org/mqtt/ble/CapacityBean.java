/*
 * Describes a thermostat panel's capability as three sub-beans plus a tempBind string. The
 * three-argument constructor fills only the type of each sub-bean; mode, speed, direction,
 * temperature range and pipe stay null until set, and tempBind is not touched. The no-argument
 * constructor leaves everything null, which suits a parser that fills fields through setters.
 * Every level implements Serializable, so the whole tree can be passed as one object.
 */
package com.norteren.org.mqtt.ble;

import java.io.Serializable;

/**
 * 温控面板能力：空调ac、新风vs、地暖fh
 */
public class CapacityBean implements Serializable {
    private AcBean ac;
    private VsBean vs;
    private FhBean fh;
    private String tempBind;

    /**
     * Leaves ac, vs, fh and tempBind null; readers must check before reaching into sub-fields.
     */
    public CapacityBean() {
    }

    /**
     * Each sub-bean is created even when its type argument is null, so getAc(), getVs() and
     * getFh() are never null right after this constructor; for example new CapacityBean(a, null,
     * c) gives a vs whose type is null, not a null vs.
     */
    public CapacityBean(String acType, String vsType, String fhType) {
        ac = new AcBean();
        ac.setType(acType);
        vs = new VsBean();
        vs.setType(vsType);
        fh = new FhBean();
        fh.setType(fhType);
    }

    public AcBean getAc() {
        return ac;
    }

    public void setAc(AcBean ac) {
        this.ac = ac;
    }

    public VsBean getVs() {
        return vs;
    }

    public void setVs(VsBean vs) {
        this.vs = vs;
    }

    public FhBean getFh() {
        return fh;
    }

    public void setFh(FhBean fh) {
        this.fh = fh;
    }

    public String getTempBind() {
        return tempBind;
    }

    public void setTempBind(String tempBind) {
        this.tempBind = tempBind;
    }

    /**
     * Air conditioner side: besides type it nests modes, fan speed, direction and temperature
     * range, all filled only through setters.
     */
    public static class AcBean implements Serializable {
        private String type;
        private ModeBean mode;
        private SpeedBean speed;
        private DirBean dir;
        private TempBean temp;
        private String pipe;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ModeBean getMode() {
            return mode;
        }

        public void setMode(ModeBean mode) {
            this.mode = mode;
        }

        public SpeedBean getSpeed() {
            return speed;
        }

        public void setSpeed(SpeedBean speed) {
            this.speed = speed;
        }

        public DirBean getDir() {
            return dir;
        }

        public void setDir(DirBean dir) {
            this.dir = dir;
        }

        public TempBean getTemp() {
            return temp;
        }

        public void setTemp(TempBean temp) {
            this.temp = temp;
        }

        public String getPipe() {
            return pipe;
        }

        public void setPipe(String pipe) {
            this.pipe = pipe;
        }

        /**
         * Each mode has its own enable flag kept as a string; nothing here converts or checks
         * them.
         */
        public static class ModeBean implements Serializable {
            private String autoEn;
            private String coolEn;
            private String heatEn;
            private String dehumiEn;
            private String fanEn;

            public String getAutoEn() {
                return autoEn;
            }

            public void setAutoEn(String autoEn) {
                this.autoEn = autoEn;
            }

            public String getCoolEn() {
                return coolEn;
            }

            public void setCoolEn(String coolEn) {
                this.coolEn = coolEn;
            }

            public String getHeatEn() {
                return heatEn;
            }

            public void setHeatEn(String heatEn) {
                this.heatEn = heatEn;
            }

            public String getDehumiEn() {
                return dehumiEn;
            }

            public void setDehumiEn(String dehumiEn) {
                this.dehumiEn = dehumiEn;
            }

            public String getFanEn() {
                return fanEn;
            }

            public void setFanEn(String fanEn) {
                this.fanEn = fanEn;
            }
        }

        /**
         * Only an upper bound for direction; there is no lower bound field.
         */
        public static class DirBean implements Serializable {
            private String max;

            public String getMax() {
                return max;
            }

            public void setMax(String max) {
                this.max = max;
            }
        }

        /**
         * Max and min are strings, so any order check such as min not above max is left to the
         * reader.
         */
        public static class TempBean implements Serializable {
            private String max;
            private String min;

            public String getMax() {
                return max;
            }

            public void setMax(String max) {
                this.max = max;
            }

            public String getMin() {
                return min;
            }

            public void setMin(String min) {
                this.min = min;
            }
        }
    }

    /**
     * Declared at the CapacityBean level, not inside AcBean, so AcBean and VsBean share this one
     * type and a field added here appears in both.
     */
    public static class SpeedBean implements Serializable {
        private String max;
        private String autoEn;

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getAutoEn() {
            return autoEn;
        }

        public void setAutoEn(String autoEn) {
            this.autoEn = autoEn;
        }
    }

    /**
     * Carries only a type and a speed, with no mode or temperature.
     */
    public static class VsBean implements Serializable {
        private String type;
        private SpeedBean speed;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public SpeedBean getSpeed() {
            return speed;
        }

        public void setSpeed(SpeedBean speed) {
            this.speed = speed;
        }
    }

    public static class FhBean implements Serializable {
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
