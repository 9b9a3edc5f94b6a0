/*
 * Pairs a received MQTT message with the topic it came on; only the message has a getter, so the
 * topic stays inside.
 */
package com.smarthome.aoogee.app.server.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 收到的一条MQTT消息
 */
public class MqttBean {

    private String topic;
    private MqttMessage message;

    public MqttBean(String topic, MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }

    public MqttMessage getMessage() {
        return message;
    }
}
