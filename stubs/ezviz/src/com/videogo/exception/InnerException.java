// Stand-in for the EZVIZ open SDK (not served here): a failure inside the SDK (e.g. saving a picture).
package com.videogo.exception;

public class InnerException extends BaseException {

    public InnerException(String message, int errorCode) {
        super(message, errorCode);
    }
}
