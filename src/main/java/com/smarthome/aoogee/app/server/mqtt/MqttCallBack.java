/*
 * Listener contract for MQTT events: the outcome of a reconnect, incoming responses, changes in
 * connection status, and results of topic operations.
 */
package com.smarthome.aoogee.app.server.mqtt;

import com.norteren.org.mqtt.MqttResponse;

public interface MqttCallBack {

    void mqttReconnect(boolean isConnect);

    void mqttData(MqttResponse mqttResponse);

    void mqttConnectStatus(boolean status);

    void mqttTopicResult(boolean result);

}
