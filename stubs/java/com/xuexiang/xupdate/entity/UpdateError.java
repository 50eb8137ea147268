// Stands in for XUpdate's com.xuexiang.xupdate.entity.UpdateError (outside library, no registry
// serves it).
package com.xuexiang.xupdate.entity;

/**
 * An update failure: a code (2004 no new version, 5000 install failed, ...) and its message.
 */
public class UpdateError {
    private final int code;

    private final String detailMsg;

    public UpdateError(int code, String detailMsg) {
        this.code = code;
        this.detailMsg = detailMsg;
    }

    public int getCode() {
        return code;
    }

    public String getDetailMsg() {
        return detailMsg;
    }
}
