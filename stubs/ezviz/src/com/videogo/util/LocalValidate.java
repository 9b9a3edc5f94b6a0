// Stand-in for the EZVIZ open SDK (not served here): the local check of a device serial number.
package com.videogo.util;

import com.videogo.exception.BaseException;

public class LocalValidate {

    /** error code of an empty serial (as the app handles it) */
    public static final int SERIAL_NO_EMPTY = 410026;
    /** this stand-in's code for a serial that is not letters and digits (the app shows a general serial error) */
    public static final int SERIAL_NO_INVALID = 410027;

    public void localValidatSerialNo(String serialNo) throws BaseException {
        if (serialNo == null || serialNo.trim().isEmpty()) {
            throw new BaseException("serial number is empty", SERIAL_NO_EMPTY);
        }
        if (!serialNo.trim().matches("[0-9A-Za-z]+")) {
            throw new BaseException("serial number is invalid", SERIAL_NO_INVALID);
        }
    }
}
