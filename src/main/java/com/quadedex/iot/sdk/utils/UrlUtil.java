package com.quadedex.iot.sdk.utils;

/**
 * url util
 */
public class UrlUtil {
}
