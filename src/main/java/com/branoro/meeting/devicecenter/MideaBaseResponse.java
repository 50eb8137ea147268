package com.branoro.meeting.devicecenter;

/**
 * Common platform response: success flag plus the payload in data.
 */
public class MideaBaseResponse<T> {
    private Boolean success;
    private T data;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
