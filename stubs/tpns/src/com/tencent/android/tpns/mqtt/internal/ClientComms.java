// Stand-in for the Tencent push SDK (TPNS, not served here): the connection of the SDK's MQTT client, as much as a pinger uses.
package com.tencent.android.tpns.mqtt.internal;

public class ClientComms {

    /** seconds */
    private final long keepAlive;

    public ClientComms(long keepAliveSeconds) {
        this.keepAlive = keepAliveSeconds;
    }

    public long getKeepAlive() {
        return keepAlive;
    }

    /** sends a ping when the keep-alive time has passed; there is no connection here, so nothing is sent */
    public void checkForActivity() {
    }
}
