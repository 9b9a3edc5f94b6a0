/*
 * Serializable log record of a server/topic string and a payload, tagged with one of the LOG_TYPE
 * codes and its creation time.
 */
package com.smarthome.aoogee.app.model.bean;

import java.io.Serializable;

public class LogInfo implements Serializable {
    public static int LOG_TYPE_NONE = 0;
    public static int LOG_TYPE_MQTT = 1;
    public static int LOG_TYPE_HTTP = 2;
    public static int LOG_TYPE_DEBUG = 3;
    public String serverAndTopic;
    public String payload;
    public long millis = 0;
    public int logType = LOG_TYPE_NONE;

    public LogInfo(String serverAndTopic, String payload, int logType) {
        // The time is stamped once, when the record is built, not when it is later read.
        this.millis = System.currentTimeMillis();
        this.serverAndTopic = serverAndTopic;
        this.payload = payload;
        this.logType = logType;
    }

    @Override
    public String toString() {
        // Joins both strings with no separator; a null part prints as "null".
        return serverAndTopic + payload;
    }
}
