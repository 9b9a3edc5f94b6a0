// Stand-in for the EZVIZ open SDK (not served here): the exception of a failed SDK call.
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {

    private final ErrorInfo errorInfo;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorInfo = new ErrorInfo(errorCode, message);
    }

    public int getErrorCode() {
        return errorInfo.errorCode;
    }

    public ErrorInfo getObject() {
        return errorInfo;
    }
}
