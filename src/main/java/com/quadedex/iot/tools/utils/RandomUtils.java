/*
 * Draws non-negative ids from the per-thread generator without a shared lock: the int lies in [0,
 * Integer.MAX_VALUE) and the long in [0, Long.MAX_VALUE).
 */
package com.quadedex.iot.tools.utils;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 消息序列号与追踪id生成
 */
public class RandomUtils {

    public static int buildSeqNo() {
        return ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE);
    }

    public static long buildTraceId() {
        return ThreadLocalRandom.current().nextLong(Long.MAX_VALUE);
    }
}
