/*
 * Splits MQTT work across three static executors shared by the whole app. A fixed pool of three
 * threads handles sending, a cached pool that grows as needed handles processing, and a single
 * scheduled thread runs delayed connection tasks. Each executor gets its own factory, which names
 * threads with a prefix and a running counter.
 */
package com.smarthome.aoogee.app.server.mqtt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MqttThreadManager {
    // 消息发送线程池
    private static final ExecutorService sendExecutor =
            Executors.newFixedThreadPool(3, new MqttThreadFactory("MQTT-Sender"));

    // 消息处理线程池
    private static final ExecutorService processExecutor =
            Executors.newCachedThreadPool(new MqttThreadFactory("MQTT-Processor"));

    // 连接管理线程池
    private static final ScheduledExecutorService connectionExecutor =
            Executors.newSingleThreadScheduledExecutor(new MqttThreadFactory("MQTT-Connector"));

    public static void sendMessage(Runnable r) {
        sendExecutor.execute(r);
    }

    public static void processMessage(Runnable r) {
        processExecutor.execute(r);
    }

    /**
     * The delay is in milliseconds, and tasks run one at a time on the single connector thread in
     * the order they fall due.
     */
    public static void scheduleConnectionTask(Runnable r, long delay) {
        connectionExecutor.schedule(r, delay, TimeUnit.MILLISECONDS);
    }

    static class MqttThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNum = new AtomicInteger(1);
        private final String namePrefix;

        MqttThreadFactory(String prefix) {
            this.namePrefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Each factory's counter starts at 1, which gives names such as MQTT-Sender-1 and then
            // MQTT-Sender-2.
            return new Thread(r, namePrefix + "-" + threadNum.getAndIncrement());
        }
    }
}
