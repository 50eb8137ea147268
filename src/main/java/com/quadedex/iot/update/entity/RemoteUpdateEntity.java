/*
 * Holds the update command that UpdateService parses from an OTA payload point. nid is matched
 * against the device id, while auto mode and app version id feed the update check. Boxed types
 * leave absent JSON fields null.
 */
package com.quadedex.iot.update.entity;

public class RemoteUpdateEntity {
    private Boolean autoMode;
    private Long appVersionId;
    private Long updateTime;
    private String nid;

    public Boolean getAutoMode() {
        return autoMode;
    }

    public void setAutoMode(Boolean autoMode) {
        this.autoMode = autoMode;
    }

    public Long getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(Long appVersionId) {
        this.appVersionId = appVersionId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }
}
