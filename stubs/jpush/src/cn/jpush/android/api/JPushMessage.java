// Stand-in for the JPush SDK (not served here): the result of a tag/alias/mobile number operation.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {

    public String alias;
    public Set<String> tags;
    public String mobileNumber;
    public int errorCode;
    public int sequence;

    @Override
    public String toString() {
        return "JPushMessage{alias=" + alias + ", tags=" + tags + ", errorCode=" + errorCode + ", sequence=" + sequence + "}";
    }
}
