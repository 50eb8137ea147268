/*
 * Hosts a uni-app component whose view is a TextureView and ties the camera's lifetime to that
 * view and to the activity. The constructor hands the SDK instance to Camera2Proxy.
 * initComponentHostView then reads the hasPreview attribute, checks or requests camera permission,
 * and calls init, which builds the surface listener and fetches the shared proxy. Pause, activity
 * destroy and surface destruction release the camera, and resume runs init again and reopens it.
 * The proxy, handler thread, main handler, view and SDK instance are static, so all instances
 * share them.
 */
package io.dcloud.mideaplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;

import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;
import com.branoro.plugin_log.LogUtil;
import com.branoro.plugin_util.D3AIDLService;
import com.branoro.plugin_util.UtilModule;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

public class CameraView extends UniComponent<TextureView> {
    /**
     * Read from the hasPreview attribute in initComponentHostView. It decides whether the camera
     * waits for the surface or is opened at once in init.
     */
    private Boolean isPreviewView;
    /**
     * Created once by init and shared by all instances; every open and release goes through it.
     */
    private static Camera2Proxy mCameraProxy;
    final int REQUEST_CODE = 11111;
    private final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set only when camera permission is seen as granted; the surface listener skips opening the
     * camera without it.
     */
    private Boolean hasPermission = false;
    private static Handler mainThreadHandler;
    private TextureView.SurfaceTextureListener mSurfaceTextureListener;

    private static TextureView textureView;
    private static HandlerThread cameraHandlerThread;

    /**
     * Overwritten by each constructor, so it holds the most recently built component's instance;
     * onActivityResume reads its context.
     */
    public static UniSDKInstance uniSDKInstance = null;

    static {
        LogUtil.init();
        try {
            System.loadLibrary("opencv_java4");
        } catch (Exception e) {
            Log.e("CameraView", "loadLibrary opencv");
        }
    }

    public CameraView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
        isPreviewView = false;
        hasPermission = false;
        XLog.d("CameraView init start");
        uniSDKInstance = instance;
        Camera2Proxy.setContext(instance);
    }

    private Boolean hasPreviewView(){
        // 获取传入的参数
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Only the exact string true turns preview on, and a missing attribute counts as
            // false. getOrDefault needs API 24, so older versions never use preview.
            return "true".equals(getBasicComponentData().getAttrs().getOrDefault("hasPreview", "false"));
        }else{
            return false;
        }
    }

    @Override
    protected TextureView initComponentHostView(Context context) {
        // Must be set before init, which builds the surface listener only in preview mode, and
        // before that listener is attached below.
        isPreviewView = hasPreviewView();
        //打开摄像头
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        } else{
            // The request is asynchronous, so hasPermission stays false here and can only become
            // true later in onRequestPermissionsResult.
            requestPermissions();
        }
        init(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(mSurfaceTextureListener);
        return textureView;
    }

    @UniJSMethod(uiThread = true)
    public void requestPermissions() {
        Context context = mUniSDKInstance.getContext();
        if (context != null) {
            PermissionControler.requestPermissions((Activity) mUniSDKInstance.getContext(), permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Only the camera grant matters. Storage results are ignored, and the loop stops at
            // the first granted camera entry.
            for (int i = 0; i < permissions.length; i++) {
                final String permission = permissions[i];
                int result = grantResults[i];
                if (Manifest.permission.CAMERA.equals(permission) && result == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                    break;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void init(Context context) {
        if (cameraHandlerThread == null) {
            // 初始化摄像头
            cameraHandlerThread = new HandlerThread("CameraBackground");
            cameraHandlerThread.start();
        }
        // Pending main-thread work from an earlier init is dropped before a fresh handler replaces
        // it.
        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
            mainThreadHandler = null;
        }
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // Built at most once per instance, and only in preview mode.
        if (mSurfaceTextureListener == null && isPreviewView) {
            mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    XLog.d("onSurfaceTextureAvailable");
                    surface.setDefaultBufferSize(width, height);
                    // The surface is stored in the proxy before the permission check, so it is set
                    // even when opening is skipped.
                    mCameraProxy.setPreviewSurface(surface);
                    // 没有摄像头权限时不打开摄像头
                    if (!hasPermission){
                        return;
                    }
                    mCameraProxy.openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    XLog.d("onSurfaceTextureDestroyed");
                    //SurfaceTexture 销毁时回调
                    destroyAndReleaseCamera();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };
        }

        if (mCameraProxy == null) {
            mCameraProxy = Camera2Proxy.getInstance(context);
        }
        // Without preview nothing waits for a surface, so the camera is opened here whatever
        // hasPermission says.
        if(!isPreviewView){
            mCameraProxy.openCamera();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        XLog.d("onActivityDestroy");
        destroyAndReleaseCamera();
        D3AIDLService.showStatusBar(true);
    }


    @Override
    public void onActivityPause() {
        XLog.d("onActivityPause");
        destroyAndReleaseCamera();
    }

    @Override
    public void onActivityResume() {
        XLog.d("onActivityResume");
        // init opens the camera in non-preview mode, and the call below opens it again in both
        // modes.
        init(uniSDKInstance.getContext());
        UtilModule.isToDesk = false;
        D3AIDLService.showStatusBar(true);
        mCameraProxy.openCamera();
    }

    @Override
    public void destroy() {
        super.destroy();
        XLog.d("CameraView destroy");
    }

    public void destroyAndReleaseCamera(){
        mCameraProxy.releaseCamera();
    }
}
