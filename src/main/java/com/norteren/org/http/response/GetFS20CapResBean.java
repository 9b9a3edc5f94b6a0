/*
 * Response bean holding one FS20TypeBean in cap, read and written as is, and null until its setter
 * runs.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FS20TypeBean;

public class GetFS20CapResBean extends EntityBase222 {

    private FS20TypeBean cap;

    public FS20TypeBean getCap() {
        return cap;
    }

    public void setCap(FS20TypeBean cap) {
        this.cap = cap;
    }


}
