// Stand-in for the NeverCrash library (com.king.thread.nevercrash.NeverCrash): keeps the main
// looper alive after an uncaught throwable and hands every uncaught throwable, on any thread, to
// the handler.
package com.king.thread.nevercrash;

import android.os.Handler;
import android.os.Looper;

public final class NeverCrash {

    public interface CrashHandler {
        void uncaughtException(Thread t, Throwable e);
    }

    private static CrashHandler crashHandler;

    public static void init(CrashHandler handler) {
        crashHandler = handler;
        // Runs the main loop inside the main loop: a throwable from a message lands in the catch
        // and the loop starts again instead of ending the process.
        new Handler(Looper.getMainLooper()).post(() -> {
            while (true) {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    crashHandler.uncaughtException(Looper.getMainLooper().getThread(), e);
                }
            }
        });
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashHandler.uncaughtException(t, e));
    }
}
