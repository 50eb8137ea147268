// Stands in for XUpdate's com.xuexiang.xupdate.proxy.IUpdateHttpService (outside library, no registry
// serves it): only its DownloadCallback is used by the project.
package com.xuexiang.xupdate.proxy;

import java.io.File;

public interface IUpdateHttpService {

    /**
     * Download progress and result of one file.
     */
    interface DownloadCallback {
        void onStart();

        /**
         * @param progress 0 to 1
         * @param total    file size in bytes
         */
        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
