// Stand-in for the Tencent push SDK (TPNS, not served here): the keep-alive pinger of the SDK's MQTT client, as the app's ExecutorPingSender implements it.
package com.tencent.android.tpns.mqtt;

import com.tencent.android.tpns.mqtt.internal.ClientComms;

public interface MqttPingSender {

    void init(ClientComms comms);

    void start();

    void stop();

    void schedule(long delayInMilliseconds);
}
