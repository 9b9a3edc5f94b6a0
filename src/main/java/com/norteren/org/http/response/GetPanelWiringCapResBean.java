/*
 * Response bean holding one WiringModeCapBean, taken from the request package, in cap; it stays
 * null until setCap is called.
 */
package com.norteren.org.http.response;

import com.norteren.org.http.request.WiringModeCapBean;
import com.norteren.org.testbean.EntityBase222;

public class GetPanelWiringCapResBean extends EntityBase222 {

    private WiringModeCapBean cap;

    public WiringModeCapBean getCap() {
        return cap;
    }

    public void setCap(WiringModeCapBean cap) {
        this.cap = cap;
    }


}
