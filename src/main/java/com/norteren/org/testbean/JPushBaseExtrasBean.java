package com.norteren.org.testbean;

/**
 * 推送附加字段
 */
public class JPushBaseExtrasBean {
    private String appliance;

    public String getAppliance() {
        return appliance;
    }

    public void setAppliance(String appliance) {
        this.appliance = appliance;
    }
}
