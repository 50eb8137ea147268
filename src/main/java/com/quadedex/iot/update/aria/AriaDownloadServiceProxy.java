/*
 * Adapts the Aria downloader to IDownloadServiceProxy. The constructor initialises Aria and
 * registers this object for task events. download drops any stale Aria record for the URL, stores
 * the caller's callback keyed by that URL, then creates the task. The listener methods look the
 * callback up by the task's URL and forward start, progress, success or failure. Completion and
 * failure remove the callback, so each fires its ending once. cancelDownload removes it without
 * notifying. A second download of the same URL replaces the earlier callback.
 */
package com.quadedex.iot.update.aria;

import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.quadedex.iot.update.services.IDownloadServiceProxy;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.utils.FileUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于Aria的apk下载，回调按下载地址保存
 */
public class AriaDownloadServiceProxy implements IDownloadServiceProxy, DownloadTaskListener {

    /**
     * A concurrent map, because download and cancelDownload callers and Aria's event callbacks all
     * use it.
     */
    private final Map<String, IUpdateHttpService.DownloadCallback> callbacks = new ConcurrentHashMap<>();

    public AriaDownloadServiceProxy(Context context) {
        // Initialisation comes before the first download(this) call, and register subscribes this
        // object's listener methods to task events.
        Aria.init(context);
        Aria.download(this).register();
    }

    @Override
    public void download(String url, String path, String fileName, IUpdateHttpService.DownloadCallback downloadCallback) {
        // When the directory check fails, the caller hears of it through onError at once, and no
        // callback is stored or task created.
        if (!Utils.createOrExistsDir(path)) {
            downloadCallback.onError(new IOException("can't create download dir:" + path));
            return;
        }
        // A record left by an earlier download of this url makes Aria fail the new one, so it is
        // dropped first; the file itself is overwritten.
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) {
            Aria.download(this).load(entity.getId()).removeRecord();
        }
        // Stored before create, so events that arrive as soon as the task exists already find
        // their callback.
        callbacks.put(url, downloadCallback);
        Aria.download(this)
                .load(url)
                .setFilePath(Utils.getFilePath(path, fileName))
                .ignoreCheckPermissions()
                .ignoreFilePathOccupy()
                .create();
    }

    @Override
    public void cancelDownload(String url) {
        // Removed before cancelling, so the cancelled task reports nothing to the caller;
        // onTaskCancel is empty as well.
        callbacks.remove(url);
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) {
            Aria.download(this).load(entity.getId()).cancel(true);
        }
    }

    /**
     * Aria hands every registered listener the events of all tasks, so a task started elsewhere has
     * no callback here.
     */
    private IUpdateHttpService.DownloadCallback callbackOf(DownloadTask task) {
        return callbacks.get(task.getDownloadUrl());
    }

    @Override
    public void onPre(DownloadTask task) {
        IUpdateHttpService.DownloadCallback callback = callbackOf(task);
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        IUpdateHttpService.DownloadCallback callback = callbackOf(task);
        if (callback != null) {
            // getPercent counts 0 to 100 and the callback gets a fraction, so 45 becomes 0.45,
            // together with the task's file size.
            callback.onProgress(task.getPercent() / 100.0f, task.getFileSize());
        }
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        // remove rather than get, so the final callback runs once and finished URLs do not stay in
        // the map.
        IUpdateHttpService.DownloadCallback callback = callbacks.remove(task.getDownloadUrl());
        if (callback != null) {
            callback.onSuccess(FileUtils.getFileByPath(task.getFilePath()));
        }
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        IUpdateHttpService.DownloadCallback callback = callbacks.remove(task.getDownloadUrl());
        if (callback != null) {
            callback.onError(e);
        }
    }

    /**
     * This and the following events have no counterpart in DownloadCallback and are ignored.
     */
    @Override
    public void onWait(DownloadTask task) {

    }

    @Override
    public void onTaskPre(DownloadTask task) {

    }

    @Override
    public void onTaskResume(DownloadTask task) {

    }

    @Override
    public void onTaskStart(DownloadTask task) {

    }

    @Override
    public void onTaskStop(DownloadTask task) {

    }

    @Override
    public void onTaskCancel(DownloadTask task) {

    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {

    }
}
