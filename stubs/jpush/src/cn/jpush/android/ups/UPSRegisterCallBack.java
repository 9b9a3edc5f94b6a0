// Stand-in for the JPush SDK (not served here): the callback of token registration.
package cn.jpush.android.ups;

public interface UPSRegisterCallBack {

    void onResult(TokenResult tokenResult);
}
