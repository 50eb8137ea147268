package com.branoro.meeting.message;

/**
 * Download state reported with the update progress.
 */
public enum DownLoadStatus {

    inProcessing("inProcessing"),

    success("success"),

    error("error");

    private String status;

    DownLoadStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }
}
