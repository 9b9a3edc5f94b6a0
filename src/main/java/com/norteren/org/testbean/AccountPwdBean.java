/*
 * Pairs an account with its password value for storing a login; the only constructor takes both,
 * and the setters can change either later.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 保存的登录账号，pwd为加密后的密码
 */
public class AccountPwdBean implements Serializable {
    private String account;
    private String pwd;

    public AccountPwdBean(String account, String pwd) {
        this.account = account;
        this.pwd = pwd;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
