/*
 * Result payload carrying a timestamp, result and error codes, an error message and arbitrary
 * result data.
 */
package com.quadedex.iot.sdk.entity;

/**
 * 通用结果: result 与 errCode 为 0 表示成功, data 为结果数据
 */
public class CommonResultPayload {

    private long timestamp;

    /**
     * Primitive ints default to 0, so a new object reads as success until a code is set.
     */
    private int result;

    /**
     * errCode also starts at 0, and errMsg stays null unless set.
     */
    private int errCode;

    private String errMsg;

    private Object data;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
