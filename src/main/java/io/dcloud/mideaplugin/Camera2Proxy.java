/*
 * Runs one shared Camera2 session that streams YUV frames into an ImageReader and, at most once
 * per interval, saves the latest frame as a JPEG, compares it with the previous frame and checks
 * the camera's face statistics. openCamera releases any earlier session, starts handler threads,
 * picks the smallest JPEG output size and opens the first listed camera. The state callback then
 * builds a preview request and a capture session, whose repeating request calls detect on each
 * completed capture. A one-permit semaphore brackets opening and closing, and the callbacks
 * release it when they finish, fail or close. When the first face's score reaches the threshold, a
 * single-thread executor encodes the saved photo as Base64 and fires an onDetectFace event to the
 * registered SDK instance; open failures can restart the camera services through a root shell, up
 * to a retry cap.
 */
package io.dcloud.mideaplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.elvishew.xlog.XLog;
import com.branoro.plugin_util.CmdUtil;
import com.branoro.plugin_util.DeviceErrorEnum;
import com.branoro.plugin_util.DeviceErrorReport;
import com.branoro.plugin_util.FaceDetectThread;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Camera2Proxy {
    private static final String TAG = Camera2Proxy.class.getSimpleName();
    /**
     * Set through setContext and used as the target of onDetectFace events; broadCastFace drops
     * events while it is null.
     */
    private static UniSDKInstance uniSDKInstance;

    /**
     * Rebuilt with the latest context on every getInstance call; saveCompressedImage depends on
     * it, so getInstance must run before frames arrive.
     */
    private static YuvToRgbConverter yuvToRgbConverter;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private Size mPreviewSize;
    private Surface mPreviewSurface;
    private Size mPictureSize;
    private static Context mContext;
    private CameraManager mCameraManager;
    private CameraCharacteristics mCameraCharacteristics;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private ImageReader mImageReader;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private HandlerThread mBackgroundImageReaderThread;
    private Handler mBackgroundImageReaderHandler;
    /**
     * Gate read by detect: frames are skipped while the executor task holds it false, and
     * startPreview resets it to true on each new session.
     */
    private static volatile Boolean imageDetectFinish = true;
    /**
     * The default comes from a lens-facing constant, but buildPictureSize overwrites it with the
     * first listed camera id before any open.
     */
    private int mCameraId = CameraCharacteristics.LENS_FACING_FRONT;
    /**
     * Together with sendInterval, this throttles detect to one processed frame per second; it
     * starts at class load time, so the first frame is handled at least a second after loading.
     */
    private static Long lastNotifyTime = System.currentTimeMillis();
    private static Long sendInterval = 1000L;
    private static String tempFileSavePath = "/sdcard/meeting/face";
    /**
     * Minimum Face.getScore value, on the 1 to 100 scale that Camera2 reports, for a frame to
     * start face processing.
     */
    private static Integer faceScore = 70;
    /**
     * Eagerly built singleton; getInstance always returns this object, and the Context constructor
     * is not used for it.
     */
    private static final Camera2Proxy camera2Proxy = new Camera2Proxy();
    /**
     * One permit: releaseCamera blocks on it, and the state and session callbacks return it
     * through releaseLock.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * retryBootCount counts service restarts over the object's lifetime; rebootCameraDevices
     * proceeds only while the count is at most 20, so 21 restarts happen at most.
     */
    private Integer maxRetryCount = 20;
    private Integer retryBootCount = 0;
    /**
     * One worker runs face tasks in submission order, off the camera handler thread.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Last decoded frame, kept only for comparison with the next one and recycled when it is
     * replaced.
     */
    private static Bitmap prevBitMap;

    private Camera2Proxy() {
    }

    private Camera2Proxy(Context context) {
        mContext = context;
    }

    /**
     * Each call replaces the shared context and converter and returns the same instance.
     */
    public static Camera2Proxy getInstance(Context context) {
        mContext = context;
        yuvToRgbConverter = new YuvToRgbConverter(mContext);
        return camera2Proxy;
    }

    public static void setContext(UniSDKInstance instance){
        uniSDKInstance = instance;
    }

    /**
     * If no camera is listed, the services are restarted once and the list is read again; an empty
     * list then makes cameraIdList[0] throw, which the catch below logs, leaving mPictureSize as
     * it was.
     */
    public void buildPictureSize() {
        try {
            mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = mCameraManager.getCameraIdList();
            XLog.d("cameraIdList:%s", cameraIdList.length);

            if (cameraIdList.length == 0) {
                rebootCameraDevices();
                mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                cameraIdList = mCameraManager.getCameraIdList();
                XLog.d("cameraIdList retry:%s", cameraIdList.length);
            }

            // Camera ids are parsed as integers, so a non-numeric id throws and ends up in the
            // catch.
            mCameraId = Integer.valueOf(cameraIdList[0]);
            mCameraCharacteristics = mCameraManager.getCameraCharacteristics(Integer.toString(mCameraId));
            StreamConfigurationMap map = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            List<Size> sizes = Arrays.asList(map.getOutputSizes(ImageFormat.JPEG));
            // Ascending by area, e.g. 640x480 (307200 pixels) sorts before 1280x720 (921600), so
            // index 0 is the smallest size.
            Collections.sort(sizes, new CompareSizesByArea());

            XLog.i("buildPictureSize:%s", sizes.toString());

            int size = sizes.size();
            if (size > 0) {
                mPictureSize = sizes.get(0);
            } else {
                // Reached only when the camera reports no JPEG output sizes at all.
                String err = "buildPictureSize list size 0";
                XLog.e(err);
                DeviceErrorReport.report(DeviceErrorEnum.build_picture_size_error, err);
            }
        } catch (Exception e) {
            XLog.e("buildPictureSize error", e);
        }
    }

    /**
     * Kills both camera server processes as root, then waits 2 s for them to come back; an
     * interrupted wait is rethrown unchecked.
     */
    private void rebootCameraDevices() {
        XLog.d("rebootCameraDevices");
        if (retryBootCount > maxRetryCount) {
            return;
        }
        retryBootCount += 1;
        XLog.d("killall cameraserver");
        CmdUtil.runShellCommandWithRootPrivileges("killall cameraserver");
        CmdUtil.runShellCommandWithRootPrivileges("killall camerahalserver");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Notifies through CameraView's SDK instance, not this class's, with an empty payload.
     */
    public void onCameraError() {
        XLog.e("onCameraError");
        Map<String, Object> map = new HashMap<>();
        if (CameraView.uniSDKInstance != null) {
            CameraView.uniSDKInstance.fireGlobalEventCallback("cameraError", map);
        }
    }

    public void openCamera() {
        try {
            releaseCamera();
            XLog.d("openCamera");
            // Does not block: releaseCamera has just taken the permit, and it comes back through
            // the callbacks or releaseLock.
            mCameraOpenCloseLock.tryAcquire();
            // 打开照片需要使用 ImageReader 对象
            startBackgroundThread();
            buildPictureSize();
            // No size on a first open (no camera listed, or the lookup failed): the camera stays closed.
            if (mPictureSize == null) {
                releaseLock();
                return;
            }
            // At most two buffers; detect's acquireLatestImage drops older frames, so a slow
            // consumer sees only the newest.
            mImageReader = ImageReader.newInstance(mPictureSize.getWidth(), mPictureSize.getHeight(), ImageFormat.YUV_420_888, 2);
            // The outcome arrives on mStateCallback, running on the background handler thread.
            mCameraManager.openCamera(Integer.toString(mCameraId), mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            XLog.e("openCamera cameraAccessException:", e);
            DeviceErrorReport.report(DeviceErrorEnum.open_camera_exception, e);
            releaseLock();
            // Each access failure restarts the services and then retries recursively, until
            // retryBootCount exceeds the cap.
            rebootCameraDevices();
            if (retryBootCount > maxRetryCount) {
                return;
            }
            openCamera();
        }
    }

    /**
     * Blocks until the permit is free, then closes reader, session and device in that order and
     * stops the threads; the permit is kept on success and returned only if something throws.
     */
    public void releaseCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }

            if (mCameraDevice != null) {
                XLog.d("releaseCamera");
                mCameraDevice.close();
                mCameraDevice = null;
            }
            stopBackgroundThread();
        } catch (Exception e) {
            releaseLock();
        }
    }

    /**
     * Releases only when no permit is available, so repeated calls never raise the count above
     * one.
     */
    private void releaseLock() {
        if (mCameraOpenCloseLock.availablePermits() == 0) {
            mCameraOpenCloseLock.release();
        }
    }

    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            try {
                // The request builder must exist before the session, because onConfigured goes
                // straight to startPreview, which needs it.
                initPreviewRequest();
                createCommonSession();
            } catch (CameraAccessException e) {
                XLog.e("initPreviewRequest error:", e);
                stopPreview();
                mCameraDevice.close();
                releaseLock();
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            String error = "camera onDisconnected";
            XLog.d(error);
            DeviceErrorReport.report(DeviceErrorEnum.camera_disconnect, error);
            // The permit is returned first, so releaseCamera's acquire does not wait forever.
            releaseLock();
            releaseCamera();
        }

        @Override
        public void onError(CameraDevice cameraDevice, int errorCode) {
            String error = "Camera Open failed, error:%s ";
            XLog.d(error, errorCode);
            DeviceErrorReport.report(DeviceErrorEnum.camera_open_error, String.format(error, errorCode));
            releaseLock();
            onCameraError();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            XLog.d("camera onClosed");
            releaseLock();
        }

    };

    /**
     * The preview surface is optional, but the reader surface is always added, so mImageReader
     * must be non-null here.
     */
    public void createCommonSession() {
        List<Surface> surfaces = new ArrayList<>();
        if (mPreviewSurface != null) {
            surfaces.add(mPreviewSurface);
        }
        surfaces.add(mImageReader.getSurface());
        try {
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mCaptureSession = session;
                    // startPreview returns the semaphore permit in its finally block.
                    startPreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "ConfigureFailed. session: " + session);
                    releaseLock();
                }

                @Override
                public void onActive(CameraCaptureSession session) {
                }
            }, mBackgroundHandler);
        } catch (Exception e) {
            XLog.e("createCommonSession", e);
            DeviceErrorReport.report(DeviceErrorEnum.camera_session_error, e);
            releaseLock();
            onCameraError();
        }
    }

    /**
     * Targets must be among the session's surfaces, so the same optional preview-surface rule
     * applies; simple face detection supplies the scores that detect reads.
     */
    public void initPreviewRequest() throws CameraAccessException {
        mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
        if (mPreviewSurface != null) {
            mPreviewRequestBuilder.addTarget(mPreviewSurface);
        }
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
    }

    public void startPreview() {
        XLog.d("startPreview");
        if (mCaptureSession == null || mPreviewRequestBuilder == null) {
            Log.w(TAG, "startPreview: mCaptureSession or mPreviewRequestBuilder is null");
            return;
        }
        try {

            CaptureRequest captureRequest = mPreviewRequestBuilder.build();

            imageDetectFinish = true;
            mCaptureSession.setRepeatingRequest(captureRequest,
                    new CameraCaptureSession.CaptureCallback() {
                        @Override
                        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                            super.onCaptureCompleted(session, request, result);
                            if (mImageReader == null) {
                                return;
                            }
                            // Runs for each completed capture on the background handler thread.
                            detect(mImageReader, result);

                        }
                    }, mBackgroundHandler);
            DeviceErrorReport.report(DeviceErrorEnum.camera_open_success, "success");
        } catch (CameraAccessException e) {
            XLog.e("startPreview:", e);
            DeviceErrorReport.report(DeviceErrorEnum.camera_preview_error, e);
        } finally {
            releaseLock();
        }
    }

    /**
     * The acquired image is closed in the finally block on every path, including the early
     * returns. Throttle example: with lastNotifyTime at 10000 and now at 10600, 600 < 1000 skips
     * the frame; at 11000 it is processed.
     */
    public static void detect(ImageReader imageReader, TotalCaptureResult result) {
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }

        try {
            if (!imageDetectFinish) {
                return;
            }

            if (System.currentTimeMillis() - lastNotifyTime < sendInterval) {
                return;
            }

            // Saving and motion comparison happen before the face check, so the motion heartbeat
            // runs even when no face is reported.
            saveTempImage(image);
            detectHasMoveThing();
            // The interval counts from this processed frame, not from the last face event.
            lastNotifyTime = System.currentTimeMillis();
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            if (faces == null || faces.length == 0) {
                return;
            }

            //更新人脸检测心跳
            if (faces[0].getScore() >= faceScore) {
                // Only faces[0] is tested: a score of 75 passes the 70 threshold, while 60 does
                // not.
                FaceDetectThread.updateHasPeople();
                //进行人脸检测
                executor.submit(() -> {
                    imageDetectFinish = false;
                    // Confidence is fixed at 0.8f, and the photo file is read when the task runs
                    // on the executor thread.
                    FaceDetectRes faceDetectRes = FaceDetectRes.hasFace(0.8f, BitmapUtils.imageFileToBase64(tempFileSavePath + "/photo.jpg"));
                    broadCastFace(faceDetectRes);
                    imageDetectFinish = true;
                });
                return;
            }

        } catch (Exception e) {
            // Any error only logs, and the frame is dropped.
            XLog.d("saveTempImage error:%s", e);
        } finally {
            image.close();
        }
    }

    /**
     * RGB_565 uses half the memory of ARGB_8888; decodeFile yields null for an unreadable file,
     * which diffImageChange then stores.
     */
    private static void detectHasMoveThing() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(tempFileSavePath + "/photo.jpg", options);
        diffImageChange(bitmap);
    }

    /**
     * The first call only stores the frame. Later frames whose similarity is above 0.2 count as a
     * presence heartbeat, and a null current bitmap clears the stored one.
     */
    private static void diffImageChange(Bitmap currentBitmap) {
        if (prevBitMap != null && currentBitmap != null) {
            double similarity = OpenCVImageSimilarity.isTemplateMatch(prevBitMap, currentBitmap);
            if (similarity > 0.2) {
                //足够相似,给人体检测心跳
                FaceDetectThread.updateHasPeople();
            }
            prevBitMap.recycle();
        }
        prevBitMap = currentBitmap;
    }

    /**
     * The payload carries the confidence under "detail" and the Base64 JPEG under "image".
     */
    public static void broadCastFace(FaceDetectRes faceDetectRes) {
        Map<String, Object> map = new HashMap<>();
        map.put("detail", faceDetectRes.getConfidence());
        map.put("image", faceDetectRes.getBase64Image());
        if (uniSDKInstance == null) {
            XLog.e("uniSDKInstance is null");
            return;
        }
        uniSDKInstance.fireGlobalEventCallback("onDetectFace", map);
        XLog.d("broadCastFace");
    }

    /**
     * One fixed file is overwritten on every processed frame; its directory is created on demand.
     */
    private static void saveTempImage(Image image) {
        File tmpFile = new File(tempFileSavePath + "/photo.jpg");
        File path = new File(tempFileSavePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        Camera2Proxy.saveCompressedImage(image, 70, tmpFile);
    }

    /**
     * Converts the YUV image into an ARGB_8888 bitmap of the same size through the shared
     * converter, then writes it to the file as JPEG.
     */
    public static void saveCompressedImage(Image image, int quality, File tempFile) {
        if (image == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                Bitmap.Config.ARGB_8888);
        yuvToRgbConverter.yuvToRgb(image, bitmap);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    // A close failure is rethrown unchecked; inside detect, its catch logs it.
                    throw new RuntimeException(e);
                }
            }
        }

    }

    public void stopPreview() {
        XLog.d("stopPreview");
        if (mCaptureSession == null) {
            Log.w(TAG, "stopPreview: mCaptureSession is null");
            return;
        }
        try {
            // Repeating stops before the close, so no further captures reach detect through this
            // session.
            mCaptureSession.stopRepeating();
            mCaptureSession.close();
            mCaptureSession = null;
        } catch (Exception e) {
            XLog.e("stopPreview e", e);
        }
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public void setPreviewSize(Size previewSize) {
        mPreviewSize = previewSize;
    }

    public Size getPictureSize() {
        return mPictureSize;
    }

    public void setPictureSize(Size pictureSize) {
        mPictureSize = pictureSize;
    }

    /**
     * Only a surface set before openCamera is included in the session and request; each call wraps
     * the texture in a new Surface.
     */
    public void setPreviewSurface(SurfaceTexture texture) {
        mPreviewSurface = new Surface(texture);
    }

    /**
     * Each thread is created only when it or its handler is missing, so repeated opens reuse
     * threads that are still running.
     */
    private void startBackgroundThread() {
        if (mBackgroundThread == null || mBackgroundHandler == null) {
            Log.v(TAG, "startBackgroundThread");
            // 为相机创建一个线程和一个Handler
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
        if (mBackgroundImageReaderHandler == null) {
            mBackgroundImageReaderThread = new HandlerThread("BackgroundImageReaderThread");
            mBackgroundImageReaderThread.start();
            mBackgroundImageReaderHandler = new Handler(mBackgroundImageReaderThread.getLooper());
        }

    }

    /**
     * quitSafely lets already-queued messages finish, and join waits for the thread to exit (unless
     * called on that thread). The fields are cleared only after join returns.
     */
    private void stopBackgroundThread() {
        Log.v(TAG, "stopBackgroundThread");
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                // A camera callback runs on this thread, which cannot wait for its own end.
                if (mBackgroundThread != Thread.currentThread()) {
                    mBackgroundThread.join();
                }
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mBackgroundImageReaderThread != null) {
            mBackgroundImageReaderThread.quitSafely();
            try {
                // Unlike the camera thread, this join has no self-thread check, because camera
                // callbacks run on the other thread.
                mBackgroundImageReaderThread.join();
                mBackgroundImageReaderThread = null;
                mBackgroundImageReaderHandler = null;
            } catch (InterruptedException e) {
                XLog.e("stopBackgroundThread InterruptedException:", e);
            }
        }
    }

    /**
     * Orders sizes by pixel count, ascending; equal areas such as 1920x1080 and 1080x1920 compare
     * as 0.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }

    }

}
