/*
 * Wraps android.util.Log so that each level method tags the entry with the caller class's simple
 * name. The {} slots in the pattern are filled in order by format. When the last argument is a
 * Throwable, getThrowable keeps it out of the text and hands it to Log, which prints its stack
 * trace.
 */
package com.quadedex.iot.tools.utils;

import android.util.Log;

/**
 * 日志工具, pattern 中的 {} 依次替换为参数, 最后一个参数为 Throwable 时输出其堆栈
 */
public class MLog {

    public static void debug(Class<?> clazz, String pattern, Object... args) {
        Log.d(clazz.getSimpleName(), format(pattern, args), getThrowable(args));
    }

    public static void info(Class<?> clazz, String pattern, Object... args) {
        Log.i(clazz.getSimpleName(), format(pattern, args), getThrowable(args));
    }

    public static void warn(Class<?> clazz, String pattern, Object... args) {
        Log.w(clazz.getSimpleName(), format(pattern, args), getThrowable(args));
    }

    public static void error(Class<?> clazz, String pattern, Object... args) {
        Log.e(clazz.getSimpleName(), format(pattern, args), getThrowable(args));
    }

    /**
     * Null is returned for no arguments or a non-Throwable last argument, and Log then prints no
     * stack.
     */
    private static Throwable getThrowable(Object[] args) {
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    private static String format(String pattern, Object[] args) {
        // The throwable takes no slot. For example, format("a {} b {}", [1, ex]) has count 1, so
        // it gives "a 1 b {}": unfilled slots stay literal, and arguments past the last {} are
        // dropped by the break.
        int count = getThrowable(args) == null ? args.length : args.length - 1;
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (int i = 0; i < count; i++) {
            int index = pattern.indexOf("{}", start);
            if (index < 0) {
                break;
            }
            sb.append(pattern, start, index).append(args[i]);
            start = index + 2;
        }
        return sb.append(pattern.substring(start)).toString();
    }
}
