/*
 * Downloads an APK from a URL into a fixed cache directory, reports each download stage to a
 * server, and silently installs the finished file. setmContext must run first, because it creates
 * the FileDownload that downLoad uses and stores the context that the camera release and install
 * steps need. The download callbacks turn each stage into an UpdateDeviceReq. reportUpdateProcess
 * serializes that request to JSON and posts it on one background thread, so reports leave in the
 * order they were queued and the callbacks never wait on the network.
 */
package com.branoro.meeting.message;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elvishew.xlog.XLog;
import com.branoro.meeting.SpecialSilentInstallerImpl;
import com.branoro.meeting.util.DeviceCodeUtil;
import com.branoro.plugin_util.ApiPath;
import com.branoro.plugin_util.FileDownload;
import com.quadedex.iot.tools.thread.NamedThreadFactory;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import io.dcloud.mideaplugin.Camera2Proxy;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AiraDownLoadService {

    private static OkHttpClient okHttpClient = new OkHttpClient();

    private static FileDownload fileDownload;

    private static SpecialSilentInstallerImpl specialSilentInstaller = new SpecialSilentInstallerImpl();

    private static Context context;

    private static MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * A single worker thread sends reports one at a time, in submission order.
     */
    private static ScheduledExecutorService beatExecutor =
            new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("download-upload-process-thread"));

    public static void setmContext(Context mContext) {
        AiraDownLoadService.fileDownload = new FileDownload(mContext);
        AiraDownLoadService.context = mContext;
    }


    /**
     * Creates the target directory if it is missing, then hands off to the download library, whose
     * callbacks drive reporting and, on success, installation.
     */
    public static void downLoad(String downloadUrl) {
        String filePath = getFilePath(downloadUrl);
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        fileDownload.download(downloadUrl, filePath,new IUpdateHttpService.DownloadCallback() {

            @Override
            public void onStart() {
                XLog.d("下载任务开始！");
                reportUpdateProcess(downloadUrl,"0", DownLoadStatus.inProcessing);
            }

            @Override
            public void onProgress(float progress, long total) {
                XLog.d("下载任务进行中！%s", progress);
                // progress is scaled by 100 before being turned into text, so 0.5f becomes the
                // string 50.0.
                reportUpdateProcess(downloadUrl,progress*100+"", DownLoadStatus.inProcessing);
            }

            @Override
            public void onSuccess(File file) {
                XLog.d("下载任务完成！%s", file.getName());
                // Success is reported before the camera release and install steps run.
                reportUpdateProcess(downloadUrl,"100", DownLoadStatus.success);
                // Camera release may throw; the error is logged and installation still goes ahead.
                try {
                    Camera2Proxy.getInstance(context).releaseCamera();
                }catch (Exception e) {
                    XLog.e("onCompleted releaseCamera error:", e);
                }
                specialSilentInstaller.silentInstall(context,file);
            }

            @Override
            public void onError(Throwable throwable) {
                XLog.d("下载任务失败！%s", throwable.getMessage());
                reportUpdateProcess(downloadUrl,"0", DownLoadStatus.error);
            }
        });
    }

    /**
     * Builds cache dir / unknown_version / name and forces an apk extension. A URL ending in
     * app-1.2.zip yields app-1.2.apk. A name with no dot yields just apk, because lastIndexOf
     * returns -1 and the substring before it is empty.
     */
    private static String getFilePath(String url) {
        String fileName = getFileName(url);
        String dirName = "unknown_version";
        String sdcardpath = "/sdcard/Android/data/com.branoro.meeting_terminal/cache/xupdate";
        return String.format("%s" + File.separator + "%s" + File.separator + "%s"
                , sdcardpath
                , dirName
                , fileName.substring(0, fileName.lastIndexOf(".") + 1) + "apk");
    }

    /**
     * Takes everything after the last slash, so a URL ending in a slash gives an empty name. A URL
     * with no slash falls back to the fixed default name.
     */
    private static String getFileName(String url) {
        String fileName = "会议室水牌.apk";
        if (url.contains("/")) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        return fileName;
    }

    /**
     * Report payload; fastjson serializes it through its getters, so the JSON keys are deviceCode,
     * process, downLoadUrl and status.
     */
    static class UpdateDeviceReq{
        private String deviceCode;
        private String process;

        private String downLoadUrl;

        private String status;

        public String getDeviceCode() {
            return deviceCode;
        }

        public void setDeviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
        }

        public String getProcess() {
            return process;
        }

        public void setProcess(String process) {
            this.process = process;
        }

        public String getDownLoadUrl() {
            return downLoadUrl;
        }

        public void setDownLoadUrl(String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Builds the request on the caller's thread and queues only the network call. Any send failure
     * is just logged, so a lost report never interrupts the download or install.
     */
    private static void reportUpdateProcess(String downLoadUrl,String process, DownLoadStatus downLoadStatus) {
        UpdateDeviceReq updateDeviceReq = new UpdateDeviceReq();
        updateDeviceReq.setProcess(process);
        updateDeviceReq.setDownLoadUrl(downLoadUrl);
        updateDeviceReq.setDeviceCode(DeviceCodeUtil.get());
        updateDeviceReq.setStatus(downLoadStatus.getStatus());

        RequestBody requestBody = RequestBody.create(mediaType,JSON.toJSONString(updateDeviceReq));
        Request request = new Request.Builder()
                .url(ApiPath.getUpdateProcess())
                .post(requestBody)
                .build();
        beatExecutor.execute(()->{
            try {
                // execute() blocks the worker thread until the response arrives; closing the
                // response releases the connection.
                okHttpClient.newCall(request).execute().close();
            }catch (Exception e) {
                XLog.d("下载任务失败！%s", e.getMessage());
            }
        });
    }


}
