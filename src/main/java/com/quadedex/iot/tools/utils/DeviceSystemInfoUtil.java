/*
 * Walks every network interface and each of its addresses in enumeration order and returns the
 * host string of the first non-loopback address whose family matches the flag. Any exception is
 * logged through MLog and, like finding no match, yields the empty string.
 */
package com.quadedex.iot.tools.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备系统信息
 */
public class DeviceSystemInfoUtil {

    /**
     * 第一个非回环地址, useIPv4 为 true 取 IPv4 地址, 否则取 IPv6 地址; 没有时返回空串
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The equality picks Inet4Address instances when useIPv4 is true and every
                    // other address type, such as Inet6Address, when it is false.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A SocketException, or a null interface enumeration that makes Collections.list
            // throw, lands here and is logged rather than rethrown.
            MLog.error(DeviceSystemInfoUtil.class, "get ip address failed, error:{}", e.getMessage());
        }
        return "";
    }
}
