/*
 * Adapts an Aria download to XUpdate's DownloadCallback. download clears earlier tasks, stores the
 * callback and starts a new task. Aria then calls the listener methods, which pass start,
 * progress, failure and completion to that callback. On completion, recycle unregisters this
 * object and drops the callback.
 */
package com.branoro.plugin_util;

import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.scheduler.TaskSchedulers;
import com.arialyy.aria.core.task.DownloadTask;
import com.elvishew.xlog.XLog;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.utils.FileUtils;

public class FileDownload implements DownloadTaskListener {

    private Context mContext;

    private IUpdateHttpService.DownloadCallback mCallback;

    public FileDownload(Context context) {
        this.mContext = context;
        // Aria must be initialised before download uses it.
        Aria.init(context);
    }

    public void download(String url, String path, IUpdateHttpService.DownloadCallback callback) {
        // Registers first so that this object receives events for the task created below. Then
        // every existing task is stopped and removed.
        Aria.download(this).register();
        Aria.download(this).stopAllTask();
        Aria.download(this).removeAllTask(true);
        try {
            // Blocks the calling thread for one second before the new task starts. An interrupt is
            // rethrown unchecked.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        this.mCallback = callback;
        // ignoreFilePathOccupy allows a path another task already uses, and ignoreCheckPermissions
        // skips Aria's own permission check. create starts the task and returns its id.
        long taskId = Aria.download(this)
                .load(url)     //读取下载地址
                .setFilePath(path) //设置文件保存的完整路径
                .ignoreCheckPermissions()
                .ignoreFilePathOccupy()
                .create();   //创建并启动下载
        XLog.d("download taskId:%s", taskId);
    }

    @Override
    public void onPre(DownloadTask task) {
        mCallback.onStart();
        // Aria reports percent from 0 to 100, and the callback expects a fraction: 45 becomes
        // 0.45.
        mCallback.onProgress(task.getPercent() / 100.0f, task.getFileSize());
    }

    @Override
    public void onTaskPre(DownloadTask task) {

    }

    @Override
    public void onTaskResume(DownloadTask downloadTask) {

    }

    @Override
    public void onTaskStart(DownloadTask downloadTask) {

    }

    @Override
    public void onTaskStop(DownloadTask downloadTask) {

    }

    @Override
    public void onTaskCancel(DownloadTask downloadTask) {

    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        // Forwards the failure but does not call recycle, so this listener stays registered.
        mCallback.onError(e);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        // Turns the saved path into a File for the callback, then releases the registration.
        mCallback.onSuccess(FileUtils.getFileByPath(task.getFilePath()));
        recycle();
    }

    @Override
    public void onTaskRunning(DownloadTask downloadTask) {
        // Uses the same percent-to-fraction conversion as onPre.
        mCallback.onProgress(downloadTask.getPercent() / 100.0f, downloadTask.getFileSize());
    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask downloadTask) {

    }

    /**
     * Unregisters from both Aria and the task scheduler. Another download call is needed to
     * receive events again.
     */
    private void recycle() {
        Aria.download(this).unRegister();
        TaskSchedulers.getInstance().unRegister(this);
        mCallback = null;
    }

    @Override
    public void onWait(DownloadTask downloadTask) {

    }
}
