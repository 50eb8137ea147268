/*
 * Reconnects one MQTT client on a dedicated single worker thread, retrying with exponential
 * backoff until reconnect reports success. The backoff value lives in a field that each run
 * resets. After the first successful reconnect the executor is shut down, so this instance accepts
 * no further work after that.
 */
package com.quadedex.iot.mqtt.task;

import com.quadedex.iot.mqtt.callback.MqttReconnectCallback;
import com.quadedex.iot.mqtt.client.MibpMqttClient;
import com.quadedex.iot.tools.thread.NamedThreadFactory;
import com.quadedex.iot.tools.utils.MLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MqttReconnectTask {

    private Integer delayTime = 1000;

    private final Integer maxDelayTime = 120 * 1000;

    /**
     * 线程池
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(
            1,
            1,
            60, TimeUnit.SECONDS,
            new LinkedBlockingDeque<>(),
            new NamedThreadFactory("mqtt-reconnect-thread"));

    private final MibpMqttClient mqttClient;

    public MqttReconnectTask(MibpMqttClient mqttClient) {
        this.mqttClient = mqttClient;
    }

    public void startReconnectTask() {
        executorService.submit(() -> {

            // Reset so a new run starts from the shortest backoff rather than from the cap a
            // previous run reached.
            delayTime = 1000;
            boolean isConnected = false;
            MqttReconnectCallback callback = new MqttReconnectCallback(mqttClient);
            // 指数退避：先等待，再尝试重连
            while (!isConnected) {
                // Doubling before the sleep makes the first wait 2 s, then 4, 8, 16, 32 and 64 s.
                // The next doubling, 128 s, reaches the 120 s cap, and every later wait stays at
                // 120 s.
                delayTime = delayTime * 2 >= maxDelayTime ? maxDelayTime : delayTime * 2;
                try {
                    Thread.sleep(delayTime);
                } catch (Exception e) {
                    // A failed or interrupted sleep is only logged; the reconnect attempt below
                    // still runs.
                    MLog.error(getClass(),"mqtt reconnect task sleep error",e);
                }
                isConnected = mqttClient.reconnect(callback);
            }
            executorService.shutdown();
        });
    }
}
