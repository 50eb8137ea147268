package com.branoro.meeting.message;

/**
 * installApk: downloadUrl is the apk to download and install.
 */
public class InstallAppMessage extends WebsocketMessage {
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
