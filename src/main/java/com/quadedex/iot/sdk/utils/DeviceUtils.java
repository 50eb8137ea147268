/*
 * Builds device identifiers from the MibpIotConnectConfigure singleton plus the Android ID, and
 * packs a name, value and status into a DevicePoint. buildNid embeds getDeviceSn, so the gateway
 * serial appears twice in a node id.
 */
package com.quadedex.iot.sdk.utils;

import android.content.Context;

import com.quadedex.iot.device.entity.DevicePoint;
import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;
import com.quadedex.iot.tools.utils.AndroidUtils;

/**
 * device util
 */
public class DeviceUtils {

    /**
     * get node id
     *
     * @return nid
     */
    public static String buildNid() {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        // Example: type "gw", serial "S1", product key "pk", Android ID "a9" give
        // "gw/gw_S1/pk/S1_a9".
        return configure.getGatewayType().concat("/")
                .concat(configure.getGatewayType()).concat("_")
                .concat(configure.getGatewaySn())
                .concat("/").concat(configure.getProductKey())
                .concat("/").concat(getDeviceSn(AndroidUtils.getCurrentApplication()));
    }

    /**
     * get device sn
     *
     * @param context android context
     * @return device number
     */
    public static String getDeviceSn(Context context) {
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        String androidId = AndroidUtils.getAndroidId(context);
        // Gateway serial and Android ID joined by "_", e.g. "S1" and "a9" give "S1_a9".
        return configure.getGatewaySn().concat("_").concat(androidId);
    }

    /**
     * device point build
     */
    public static DevicePoint buildDevicePoint(String name, Object value, int status) {
        DevicePoint devicePoint = new DevicePoint();
        devicePoint.setName(name);
        devicePoint.setValue(value);
        devicePoint.setStatus(status);
        return devicePoint;
    }
}
