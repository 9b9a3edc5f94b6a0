/*
 * Response bean wrapping a single CapacityFk20Bean in its cap field, which a plain accessor stores
 * and returns; it is null until set.
 */
package com.norteren.org.http.response;

import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.testbean.EntityBase222;

public class GetFK20CapResBean  extends EntityBase222 {

    private CapacityFk20Bean cap;

    public CapacityFk20Bean getCap() {
        return cap;
    }

    public void setCap(CapacityFk20Bean cap) {
        this.cap = cap;
    }


}
