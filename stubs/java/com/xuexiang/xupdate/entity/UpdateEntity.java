// Stands in for XUpdate's com.xuexiang.xupdate.entity.UpdateEntity (outside library, no registry
// serves it).
package com.xuexiang.xupdate.entity;

/**
 * The result of an update check.
 */
public class UpdateEntity {
    private boolean hasUpdate;

    private String downloadUrl;

    /**
     * MD5 of the apk as hex text
     */
    private String md5;

    private int versionCode;

    private String versionName;

    private boolean force;

    /**
     * apk size in KB
     */
    private long size;

    private String updateContent;

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
