/*
 * Camera status codes for the device. Each constant pairs a type string, equal to its own name,
 * with a Chinese description. Only the type has a getter.
 */
package com.branoro.plugin_util;

public enum DeviceErrorEnum {

    camera_open_error("camera_open_error", "摄像头打开过程错误"),
    camera_disconnect("camera_disconnect", "摄像头失去连接"),
    camera_open_success("camera_open_success", "摄像头打开成功"),
    open_camera_exception("open_camera_exception", "摄像头打开过程错误"),
    camera_preview_error("camera_preview_error", "摄像头打开过程错误"),
    build_picture_size_error("build_picture_size_error", "摄像头打开过程错误"),
    camera_session_error("camera_session_error", "摄像头创建session过程错误");

    private String type;

    private String description;

    private DeviceErrorEnum(String type, String description) {
        this.type = type;
        this.description = description;
    }

    /**
     * Returns the type code, which matches the constant's name().
     */
    public String getType() {
        return this.type;
    }
}
