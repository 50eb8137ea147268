/*
 * Two environment profiles, each holding its own name string.
 */
package com.branoro.plugin_util;

/**
 * 环境枚举
 */
public enum ProfileEnum {
    test("test"), prod("prod");

    private String profile;

    ProfileEnum(String profile) {
        this.profile = profile;
    }
}
