/*
 * Registration request body carrying the phone number, the SMS code received and the chosen
 * password. The constructor sets all three together, and setters can replace each one.
 */
package com.norteren.org.http.request;

/**
 * 注册请求
 */
public class RegisterReqBean {
    private String mobile;
    /**
     * The code received by SMS, sent back as text.
     */
    private String shortMessage;
    /**
     * Held exactly as given; this class neither hashes nor checks it.
     */
    private String password;

    public RegisterReqBean(String mobile, String shortMessage, String password) {
        this.mobile = mobile;
        this.shortMessage = shortMessage;
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
