package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * FP60窗帘485能力
 */
public class FP60CurtainCapBean implements Serializable {
    private String model;
    private String modelIndex;
    private String dchan;
    private String address;
    private ParamsBean params = new ParamsBean();

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelIndex() {
        return modelIndex;
    }

    public void setModelIndex(String modelIndex) {
        this.modelIndex = modelIndex;
    }

    public String getDchan() {
        return dchan;
    }

    public void setDchan(String dchan) {
        this.dchan = dchan;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public static class ParamsBean implements Serializable {
        private String baud;
        private String stopBit;
        private String parity;

        public String getBaud() {
            return baud;
        }

        public void setBaud(String baud) {
            this.baud = baud;
        }

        public String getStopBit() {
            return stopBit;
        }

        public void setStopBit(String stopBit) {
            this.stopBit = stopBit;
        }

        public String getParity() {
            return parity;
        }

        public void setParity(String parity) {
            this.parity = parity;
        }
    }
}
