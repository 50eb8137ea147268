package com.branoro.plugin_util;

import android.net.wifi.ScanResult;

/**
 * One entry of the Wi-Fi list returned to script: network name, access point address and signal
 * level in dBm.
 */
public class WifiInfo {
    private String ssid;
    private String bssid;
    private int level;

    public WifiInfo(ScanResult scanResult) {
        this.ssid = scanResult.SSID;
        this.bssid = scanResult.BSSID;
        this.level = scanResult.level;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getLevel() {
        return level;
    }
}
