/*
 * Wraps a list of gateway MAC and accessories string pairs, behind a getter that never hands back
 * null.
 */
package com.norteren.org.http.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeBridgeReqBean implements Serializable {

    private List<HomeBridgeBean> homeBridge = new ArrayList<>();

    /**
     * setHomeBridge may store null; this getter then replaces it with a new empty list, so callers
     * can add to the result without a null check.
     */
    public List<HomeBridgeBean> getHomeBridge() {
        if (homeBridge == null) {
            homeBridge = new ArrayList<>();
        }
        return homeBridge;
    }

    public void setHomeBridge(List<HomeBridgeBean> homeBridge) {
        this.homeBridge = homeBridge;
    }

    /**
     * Static nested, so instances are created without any enclosing HomeBridgeReqBean.
     */
    public static class HomeBridgeBean implements Serializable {

        private String gwMac;
        private String accessories;

        public String getGwMac() {
            return gwMac;
        }

        public void setGwMac(String gwMac) {
            this.gwMac = gwMac;
        }

        public String getAccessories() {
            return accessories;
        }

        public void setAccessories(String accessories) {
            this.accessories = accessories;
        }
    }
}
