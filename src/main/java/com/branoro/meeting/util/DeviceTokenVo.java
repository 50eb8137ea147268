package com.branoro.meeting.util;

/**
 * Token returned by the local device service's oauth2 endpoint. The property names follow the
 * JSON keys, so fastjson maps access_token and token_type directly.
 */
public class DeviceTokenVo {
    private String access_token;
    private String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }
}
