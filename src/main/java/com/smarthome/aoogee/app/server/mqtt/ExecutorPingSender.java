/*
 * Sends MQTT keepalive pings from a single-threaded scheduled executor. init supplies the
 * ClientComms, and start sets the running flag and schedules the first check. Each run calls
 * checkForActivity and then reschedules itself. stop clears the flag and cancels the pending task.
 * The flag is volatile so that the executor thread sees the change.
 */
package com.smarthome.aoogee.app.server.mqtt;

import android.util.Log;

import com.tencent.android.tpns.mqtt.MqttPingSender;
import com.tencent.android.tpns.mqtt.internal.ClientComms;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

//腾讯 mqtt 心跳，自定义线程心跳

public class ExecutorPingSender implements MqttPingSender{
    private ScheduledExecutorService executor;
    private ClientComms clientComms;
    private ScheduledFuture<?> scheduledFuture;
    private volatile boolean isRunning = false;

    public ExecutorPingSender() {
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void init(ClientComms comms) {
        this.clientComms = comms;
    }

    @Override
    public void start() {
        isRunning = true;
        scheduleNextPing(); // 首次启动时调度第一次心跳
    }

    @Override
    public void stop() {
        isRunning = false;
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        scheduleNextPing(); // 每次schedule调用都调度下一次心跳
    }

    private void scheduleNextPing() {
        // If start is called before init, nothing is scheduled until a later start or schedule
        // call finds the ClientComms set.
        if (!isRunning || clientComms == null) {
            return;
        }

        // 取消之前的调度
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }

        // 获取MQTT的keepAlive间隔（秒）
        long keepAlive = clientComms.getKeepAlive();

        // 计算下一次ping的延迟时间（毫秒），留出一些余量
        long delay = (long) (keepAlive * 0.9 * 1000); // 留出10%的余量

        // Rescheduling happens in finally, so the loop survives a failed check and ends only once
        // isRunning is false.
        scheduledFuture = executor.schedule(() -> {
            try {
                if (clientComms != null && isRunning) {
                    Log.e("_test", "scheduleNextPing: Sending PING...");
                    // 直接执行keepAlive检查
                    clientComms.checkForActivity();
                }
            } catch (Exception e) {
                Log.e("_test", "Ping failed: " + e.getMessage());
            } finally {
                // 调度下一次ping
                scheduleNextPing();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
