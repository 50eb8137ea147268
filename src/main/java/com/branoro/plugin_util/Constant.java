/*
 * Holds a process-wide minimum confidence, 0.5 by default, which is read and replaced through
 * static methods.
 */
package com.branoro.plugin_util;

//常用常量
public class Constant {

    private static float minConfidence = 0.5f;

    public static void setMinConfidence(float minConfidence) {
        Constant.minConfidence = minConfidence;
    }

    public static float minConfidence() {
        return minConfidence;
    }
}
