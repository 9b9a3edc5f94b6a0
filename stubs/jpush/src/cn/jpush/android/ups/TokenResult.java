// Stand-in for the JPush SDK (not served here): the result of token registration.
package cn.jpush.android.ups;

public class TokenResult {

    private final String token;
    /** 0 on success */
    private final int returnCode;

    public TokenResult(String token, int returnCode) {
        this.token = token;
        this.returnCode = returnCode;
    }

    public String getToken() {
        return token;
    }

    public int getReturnCode() {
        return returnCode;
    }

    @Override
    public String toString() {
        return "TokenResult{token=" + token + ", returnCode=" + returnCode + "}";
    }
}
