// Stand-in for the EZVIZ open SDK (not served here): the result of asking the cloud about a device before adding it.
package com.videogo.openapi.bean;

import com.videogo.exception.BaseException;

public class EZProbeDeviceInfoResult {

    /** null when the device can be added */
    private BaseException baseException;

    public BaseException getBaseException() {
        return baseException;
    }

    public void setBaseException(BaseException baseException) {
        this.baseException = baseException;
    }
}
