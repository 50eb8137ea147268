/*
 * Declares downloading a URL to a directory and file name, and cancelling by URL.
 */
package com.quadedex.iot.update.services;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

public interface IDownloadServiceProxy {
    void download(String url, String path, String fileName, IUpdateHttpService.DownloadCallback downloadCallback);
    void cancelDownload(String url);
}
