/*
 * Turns the light on when people are seen and off after 20 s without them. updateHasPeople records
 * the time and opens the light. A single-thread scheduler, started when the class loads, checks
 * once a second after a 20 s delay. For example, presence at t and a check at t+21 s calls
 * closeLight.
 */
package com.branoro.plugin_util;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FaceDetectThread {

    /**
     * Volatile so the scheduler thread sees the time written by callers. It starts at 0, so the
     * first check always calls closeLight.
     */
    private static volatile Long lastHasPeopleTime = 0L;

    private static ScheduledExecutorService beatExecutor = new ScheduledThreadPoolExecutor(1);

    static {
        // An exception thrown by closeLight would stop all later runs of this scheduled task.
        beatExecutor.scheduleAtFixedRate(() -> {
            if (hasOverTime()) {
                closeLight();
            }
        }, 20, 1, TimeUnit.SECONDS);
    }

    private static void openLight() {
        D3AIDLService.openLight();
    }

    private static void closeLight() {
        D3AIDLService.closeLight();
    }

    public static void updateHasPeople() {
        lastHasPeopleTime = System.currentTimeMillis();
        openLight();
    }

    private static Boolean hasOverTime() {
        return System.currentTimeMillis() - lastHasPeopleTime > 20_000;
    }

}
