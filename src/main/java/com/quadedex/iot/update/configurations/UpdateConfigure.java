/*
 * Holds the update settings in one static instance. read loads every field from the module's
 * resources and records the SDK version as global info. cover then overlays values supplied by the
 * caller, and get hands the shared instance to other code such as the install listener. read must
 * run before cover or get, since INSTANCE stays null until then and cover dereferences it.
 */
package com.quadedex.iot.update.configurations;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.quadedex.iot.tools.utils.AndroidUtils;
import com.quadedex.iot.update.R;

import java.util.Arrays;
import java.util.List;

/**
 * 升级参数类
 *
 */
public class UpdateConfigure {
    /**
     * 自适应屏幕的宽度比例（宽度占屏幕宽度的比例）
     */
    private float widthRatio = -1;

    /**
     * 自适应屏幕的高度比例（高度占屏幕高度的比例）
     */
    private float heightRatio = -1;

    /**
     * 是否支持后台更新
     */
    private boolean supportBackgroundUpdate;

    /**
     * Shared by every caller of get and replaced wholesale on each read, so changes made through
     * cover are lost if read runs again.
     */
    private static UpdateConfigure INSTANCE;

    /**
     * 默认版本信息检查地址
     */
    private String checkUpdateUrl;

    /**
     * 默认自动更新静默模式
     */
    private boolean defaultAutoMode;

    /**
     * apk缓存路径（默认应用包名下）
     */
    private String apkCacheDir;
    /**
     * 默认合作方识别id
     */
    private String appId;

    /**
     * 自定义类型设备，静默升级
     */
    private List<String> customSilentDeviceType;

    public float getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public float getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    public boolean isSupportBackgroundUpdate() {
        return supportBackgroundUpdate;
    }

    public void setSupportBackgroundUpdate(boolean supportBackgroundUpdate) {
        this.supportBackgroundUpdate = supportBackgroundUpdate;
    }

    public String getCheckUpdateUrl() {
        return checkUpdateUrl;
    }

    public String getApkCacheDir() {
        return apkCacheDir;
    }

    public void setApkCacheDir(String apkCacheDir) {
        this.apkCacheDir = apkCacheDir;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCheckUpdateUrl(String checkUpdateUrl) {
        this.checkUpdateUrl = checkUpdateUrl;
    }

    public boolean isDefaultAutoMode() {
        return defaultAutoMode;
    }

    public void setDefaultAutoMode(boolean defaultAutoMode) {
        this.defaultAutoMode = defaultAutoMode;
    }

    public List<String> getCustomSilentDeviceType() {
        return customSilentDeviceType;
    }

    public void setCustomSilentDeviceType(List<String> customSilentDeviceType) {
        this.customSilentDeviceType = customSilentDeviceType;
    }

    /**
     * Each setting comes from a fixed resource, so a missing resource makes the Resources lookup
     * throw rather than fall back to the field defaults.
     */
    private static UpdateConfigure build(Resources resources) {
        UpdateConfigure updateConfigure = new UpdateConfigure();
        updateConfigure.setCheckUpdateUrl(resources.getString(R.string.check_update_url));
        updateConfigure.setSupportBackgroundUpdate(resources.getBoolean(R.bool.background_update));

        TypedValue widthRatio = new TypedValue();
        // The value is read as a raw TypedValue and taken with getFloat, so no display-density
        // scaling is applied the way getDimension would; resolveRefs true follows references to
        // the final value.
        resources.getValue(R.dimen.widthRatio, widthRatio, true);
        updateConfigure.setWidthRatio(widthRatio.getFloat());

        TypedValue heightRatio = new TypedValue();
        resources.getValue(R.dimen.heightRatio, heightRatio, true);
        updateConfigure.setHeightRatio(heightRatio.getFloat());
        updateConfigure.setDefaultAutoMode(resources.getBoolean(R.bool.auto_mode));
        updateConfigure.setApkCacheDir(resources.getString(R.string.apk_cache_dir));
        updateConfigure.setAppId(resources.getString(R.string.appId));

        // Arrays.asList gives a fixed-size list over the resource array, so adding to the list
        // returned by getCustomSilentDeviceType throws UnsupportedOperationException until cover
        // replaces it.
        updateConfigure.setCustomSilentDeviceType(Arrays.asList(resources.getStringArray(R.array.special_silent_device)));
        return updateConfigure;
    }

    public static void read(Context context) {
        INSTANCE = build(context.getResources());
        AndroidUtils.addGlobalInfo("updateSdkVersion", context.getResources().getString(R.string.link_sdk_version));
    }

    /**
     * Primitive settings are always copied because they have no unset value: both ratios,
     * background update and auto mode. Strings replace the current value only when non-null, and
     * the device list only when non-empty. For example, passing a new UpdateConfigure with only
     * appId set keeps the resource URL and cache dir but resets both ratios to -1 and both flags
     * to false.
     */
    public static void cover(UpdateConfigure configure){
        INSTANCE.setWidthRatio(configure.widthRatio);
        INSTANCE.setHeightRatio(configure.heightRatio);
        INSTANCE.setSupportBackgroundUpdate(configure.isSupportBackgroundUpdate());
        if(configure.getCheckUpdateUrl()!=null)
            INSTANCE.setCheckUpdateUrl(configure.getCheckUpdateUrl());
        if(configure.getApkCacheDir()!=null)
            INSTANCE.setApkCacheDir(configure.getApkCacheDir());
        if(configure.getAppId()!=null)
            INSTANCE.setAppId(configure.getAppId());
        INSTANCE.setDefaultAutoMode(configure.isDefaultAutoMode());
        if (configure.getCustomSilentDeviceType()!=null && configure.getCustomSilentDeviceType().size()>0)
            INSTANCE.setCustomSilentDeviceType(configure.getCustomSilentDeviceType());
    }

    public static UpdateConfigure get() {
        return INSTANCE;
    }


}
