/*
 * Callback handed a completed capture result and its image reader.
 */
package io.dcloud.mideaplugin;

import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;

public interface DetectFaceCallBack {
    void call(TotalCaptureResult itemResult, ImageReader reader);
}
