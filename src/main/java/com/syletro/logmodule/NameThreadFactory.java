/*
 * Names new threads prefix-1, prefix-2 and so on in creation order; synchronized so concurrent
 * calls get distinct numbers.
 */
package com.syletro.logmodule;

import java.util.concurrent.ThreadFactory;

public class NameThreadFactory implements ThreadFactory {
    private final String prefix;
    private int counter;

    public NameThreadFactory(String prefix) {
        this.prefix = prefix;
        counter = 1;
    }

    @Override
    public synchronized Thread newThread(Runnable r) {
        Thread thread = new Thread(r, prefix + "-" + counter);
        counter++;
        return thread;
    }
}
