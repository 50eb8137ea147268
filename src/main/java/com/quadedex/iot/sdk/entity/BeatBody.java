/*
 * Collects heartbeat key-value pairs in two insertion-ordered maps and renders them as JSON
 * through Gson.
 */
package com.quadedex.iot.sdk.entity;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 心跳数据: 基础信息(如 ip)与系统信息(如 device, model), toString 为其 JSON
 */
public class BeatBody {

    /**
     * LinkedHashMap keeps insertion order, so the JSON lists keys as they were added; a repeated
     * key overwrites its value in place.
     */
    private final Map<String, String> baseInfo = new LinkedHashMap<>();

    private final Map<String, String> systemInfo = new LinkedHashMap<>();

    public static BeatBody build() {
        return new BeatBody();
    }

    public void addBaseInfo(String key, String value) {
        baseInfo.put(key, value);
    }

    public void addSystemInfo(String key, String value) {
        systemInfo.put(key, value);
    }

    @Override
    public String toString() {
        // Gson serializes both map fields, producing an object with baseInfo and systemInfo
        // members.
        return new Gson().toJson(this);
    }
}
