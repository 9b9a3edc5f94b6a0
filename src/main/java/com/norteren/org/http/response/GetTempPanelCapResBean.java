/*
 * Response bean holding one CapacityBean in cap, passed through unchanged by its getter and
 * setter, and null until set.
 */
package com.norteren.org.http.response;

import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.testbean.EntityBase222;

public class GetTempPanelCapResBean extends EntityBase222 {

    private CapacityBean cap;

    public CapacityBean getCap() {
        return cap;
    }

    public void setCap(CapacityBean cap) {
        this.cap = cap;
    }


}
