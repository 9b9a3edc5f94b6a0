/*
 * Holds three shared, static, mutable lists of LogInfo entries, kept apart for MQTT, HTTP and
 * debug records.
 */
package com.smarthome.aoogee.app.server.log;

import com.smarthome.aoogee.app.model.bean.LogInfo;

import java.util.ArrayList;
import java.util.List;

//mqtt 日志打印
public class MqttLog {
    public static List<LogInfo> mqttLogInfoList = new ArrayList<>();
    public static List<LogInfo> httpLogInfoList = new ArrayList<>();
    public static List<LogInfo> debugLogInfoList = new ArrayList<>();
}
