/*
 * Creates threads whose names join a fixed prefix and a counter owned by each factory instance.
 */
package com.quadedex.iot.tools.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂,线程名为 前缀-序号
 */
public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String prefix;

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // getAndIncrement starts at 1 and is atomic, so concurrent calls still get distinct names
        // such as worker-1 and worker-2 for the prefix worker.
        return new Thread(runnable, prefix + "-" + threadNumber.getAndIncrement());
    }
}
