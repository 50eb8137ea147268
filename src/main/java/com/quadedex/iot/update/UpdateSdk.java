/*
 * Runs the remote upgrade. checkUpdateWithRule loads the configuration on first use, queries the
 * check URL asynchronously and parses the reply with CustomUpdateParser. In auto mode a newer
 * version goes to download, which hands the apk URL to a lazily created Aria-backed proxy; its
 * success callback passes the file to XUpdate's install step. Every failure is reported through
 * _XUpdate.onUpdateError with one of the class's codes. The HTTP client and the download proxy are
 * statics shared by all calls.
 */
package com.quadedex.iot.update;

import android.app.Application;

import com.quadedex.iot.tools.utils.AndroidUtils;
import com.quadedex.iot.tools.utils.MLog;
import com.quadedex.iot.update.aria.AriaDownloadServiceProxy;
import com.quadedex.iot.update.configurations.UpdateConfigure;
import com.quadedex.iot.update.customize.CustomUpdateParser;
import com.quadedex.iot.update.listener.CustomUpdateFailureListener;
import com.quadedex.iot.update.services.IDownloadServiceProxy;
import com.xuexiang.xupdate._XUpdate;
import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 升级入口：检查版本、下载apk、交给CustomInstallListener安装
 */
public class UpdateSdk {

    /**
     * 版本检查请求失败
     */
    private static final int CHECK_REQUEST_FAILED = 2000;
    /**
     * 没有新版本
     */
    public static final int CHECK_NO_NEW_VERSION = 2004;
    /**
     * 版本信息解析失败
     */
    private static final int CHECK_PARSE_FAILED = 2006;
    /**
     * 下载失败
     */
    private static final int DOWNLOAD_FAILED = 4000;

    /**
     * A single client serves every check, so its connection pool and dispatcher threads are
     * reused.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Created on the first download by getDownloadServiceProxy and kept for the process, so its
     * Aria listener is registered once.
     */
    private static IDownloadServiceProxy downloadServiceProxy;

    static {
        // Set when the class loads, before any check can fail, so each onUpdateError call below
        // goes to CustomUpdateFailureListener.
        _XUpdate.setOnUpdateFailureListener(new CustomUpdateFailureListener());
    }

    private UpdateSdk() {
    }

    /**
     * 按远程指令检查升级，有新版本时下载并安装
     *
     * @param autoMode     是否自动（静默）升级，为空时取配置的默认值；没有提示界面，非自动模式只记录新版本
     * @param appVersionId 指令指定的版本id
     * @param nid          设备id
     */
    public static void checkUpdateWithRule(Application application, Boolean autoMode, Long appVersionId, String nid) {
        // The configuration is read only on the first call; later calls reuse the loaded instance,
        // which download also reads.
        if (UpdateConfigure.get() == null) {
            UpdateConfigure.read(application);
        }
        UpdateConfigure configure = UpdateConfigure.get();
        boolean auto = autoMode != null ? autoMode : configure.isDefaultAutoMode();
        // A null appVersionId becomes a null value, and OkHttp then adds the name with no value. A
        // malformed check URL makes HttpUrl.get throw here, in the caller's thread, instead of
        // reaching onUpdateError.
        HttpUrl url = HttpUrl.get(configure.getCheckUpdateUrl()).newBuilder()
                .addQueryParameter("appId", configure.getAppId())
                .addQueryParameter("appVersionId", Objects.toString(appVersionId, null))
                .addQueryParameter("nid", nid)
                .addQueryParameter("versionCode", String.valueOf(AndroidUtils.getVersionCode(application)))
                .build();
        // enqueue returns at once; both callbacks, and so the download start, run on an OkHttp
        // dispatcher thread.
        okHttpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                _XUpdate.onUpdateError(CHECK_REQUEST_FAILED, "check update request failed:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                UpdateEntity updateEntity;
                try {
                    // The body is parsed whatever the HTTP status. Any exception from reading or
                    // parsing reports CHECK_PARSE_FAILED and ends the callback.
                    updateEntity = new CustomUpdateParser().parseJson(response.body().string());
                } catch (Exception e) {
                    _XUpdate.onUpdateError(CHECK_PARSE_FAILED, "check update response parse failed:" + e.getMessage());
                    return;
                } finally {
                    // Runs on both paths and releases the connection; string() has already
                    // consumed the body by then.
                    response.close();
                }
                if (!updateEntity.isHasUpdate()) {
                    // "No new version" also travels as an error code, CHECK_NO_NEW_VERSION, the
                    // one public code, so listeners can tell it apart from failures.
                    _XUpdate.onUpdateError(CHECK_NO_NEW_VERSION, "no new version");
                } else if (auto) {
                    download(application, updateEntity);
                } else {
                    MLog.info(UpdateSdk.class, "new version {} found, not in auto mode, no update", updateEntity.getVersionName());
                }
            }
        });
    }

    /**
     * Synchronized because checks finish on different OkHttp threads. Without it, two first
     * downloads could build two proxies, each registering its own Aria listener.
     */
    private static synchronized IDownloadServiceProxy getDownloadServiceProxy(Application application) {
        if (downloadServiceProxy == null) {
            downloadServiceProxy = new AriaDownloadServiceProxy(application);
        }
        return downloadServiceProxy;
    }

    /**
     * 下载apk到配置的缓存目录，文件名取下载地址的最后一段
     */
    private static void download(Application application, UpdateEntity updateEntity) {
        String url = updateEntity.getDownloadUrl();
        // The file name is the last path segment: a path /files/app-2.apk gives app-2.apk, and a
        // path ending in a slash gives an empty name.
        List<String> segments = HttpUrl.get(url).pathSegments();
        MLog.info(UpdateSdk.class, "download new version {} from {}", updateEntity.getVersionName(), url);
        getDownloadServiceProxy(application).download(url, UpdateConfigure.get().getApkCacheDir(),
                segments.get(segments.size() - 1), new IUpdateHttpService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        MLog.info(UpdateSdk.class, "apk download start");
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        MLog.debug(UpdateSdk.class, "apk download progress:{}, total:{}", progress, total);
                    }

                    @Override
                    public void onSuccess(File file) {
                        MLog.info(UpdateSdk.class, "apk downloaded:{}", file.getPath());
                        DownloadEntity downloadEntity = new DownloadEntity();
                        // Only the MD5 from the check reply is carried over to the install step;
                        // the other DownloadEntity fields stay unset.
                        downloadEntity.setMd5(updateEntity.getMd5());
                        boolean handled = _XUpdate.onInstallApk(application, file, downloadEntity);
                        // The boolean only says whether the install step took the file; it is
                        // logged and nothing else depends on it.
                        MLog.info(UpdateSdk.class, "apk install handled:{}", handled);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Concatenating the throwable uses its toString, so the exception class is
                        // kept in the message.
                        _XUpdate.onUpdateError(DOWNLOAD_FAILED, "apk download failed:" + throwable);
                    }
                });
    }
}
