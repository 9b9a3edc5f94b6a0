/*
 * Response bean holding one FP60CurtainCapBean in cap; the getter returns the stored reference,
 * which stays null until set.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FP60CurtainCapBean;

public class GetFP60CapResBean extends EntityBase222 {
    private FP60CurtainCapBean cap;

    public FP60CurtainCapBean getCap() {
        return cap;
    }

    public void setCap(FP60CurtainCapBean cap) {
        this.cap = cap;
    }
}
