/*
 * Response bean listing HomeBridgeBean entries, each pairing a gwMac string with an accessories
 * string; its getter always hands back a non-null list.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeBridgeResBean extends EntityBase222 {

    private List<HomeBridgeBean> homeBridge = new ArrayList<>();

    public List<HomeBridgeBean> getHomeBridge() {
        // If setHomeBridge(null) was called, this swaps in a new empty ArrayList and stores it, so
        // later calls return that same list and items added to it are kept.
        List<HomeBridgeBean> result = homeBridge;
        if (result == null) {
            result = new ArrayList<>();
            homeBridge = result;
        }
        return result;
    }

    public void setHomeBridge(List<HomeBridgeBean> homeBridge) {
        this.homeBridge = homeBridge;
    }

    public static class HomeBridgeBean implements Serializable{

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
