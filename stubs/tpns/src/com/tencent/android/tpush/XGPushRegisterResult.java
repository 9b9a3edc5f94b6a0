// Stand-in for the Tencent push SDK (TPNS, not served here): the result of registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private String token;
    private String account;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult{" + "token=" + token + ", account=" + account + "}";
    }
}
