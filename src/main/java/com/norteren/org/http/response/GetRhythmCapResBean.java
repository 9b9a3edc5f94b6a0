/*
 * Response bean holding one CapRhythmBean in cap, stored and returned by reference, and null until
 * its setter runs.
 */
package com.norteren.org.http.response;

import com.norteren.org.mqtt.ble.CapRhythmBean;
import com.norteren.org.testbean.EntityBase222;

public class GetRhythmCapResBean extends EntityBase222 {

    private CapRhythmBean cap;

    public CapRhythmBean getCap() {
        return cap;
    }

    public void setCap(CapRhythmBean cap) {
        this.cap = cap;
    }


}
