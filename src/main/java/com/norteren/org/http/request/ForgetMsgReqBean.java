/*
 * Request body for an SMS verification code, holding the phone number and the message type. The
 * constructor sets both, and setters can replace them afterwards.
 */
package com.norteren.org.http.request;

/**
 * 短信验证码请求
 */
public class ForgetMsgReqBean {
    private String mobile;
    private String msgType;

    public ForgetMsgReqBean(String mobile, String msgType) {
        this.mobile = mobile;
        this.msgType = msgType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
