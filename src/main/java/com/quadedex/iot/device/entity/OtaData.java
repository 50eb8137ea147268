/*
 * Describes a device's over-the-air upgrade state, with serial, status code, progress and version
 * all held as strings behind plain getters and setters.
 */
package com.quadedex.iot.device.entity;

/**
* @描述 设备OTA数据体
*/
public class OtaData {

    private String devSn;

    private String statusCode;

    /**
     * Progress is stored as a string, so any numeric use needs parsing first.
     */
    private String upgradeProgress;

    private String version;

    public OtaData() {}

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getUpgradeProgress() {
        return upgradeProgress;
    }

    public void setUpgradeProgress(String upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


}
