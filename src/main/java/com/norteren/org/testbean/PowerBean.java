package com.norteren.org.testbean;

import java.util.List;

/**
 * 空开电量统计
 */
public class PowerBean extends EntityBase222 {
    public List<InnerBean> airswitchPowers;

    public static class InnerBean {
        private String epid;
        private String power;
        private String timeStat;
        private String minMeter;
        private String maxMeter;

        public String getEpid() {
            return epid;
        }

        public void setEpid(String epid) {
            this.epid = epid;
        }

        public String getPower() {
            return power;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public String getTimeStat() {
            return timeStat;
        }

        public void setTimeStat(String timeStat) {
            this.timeStat = timeStat;
        }

        public String getMinMeter() {
            return minMeter;
        }

        public void setMinMeter(String minMeter) {
            this.minMeter = minMeter;
        }

        public String getMaxMeter() {
            return maxMeter;
        }

        public void setMaxMeter(String maxMeter) {
            this.maxMeter = maxMeter;
        }
    }
}
