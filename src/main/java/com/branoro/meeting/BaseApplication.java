/*
 * Sets up process-wide services when the application starts. Logging comes first, then the
 * application context is handed to each helper that stores one. Next come listeners for network
 * changes, peripheral broadcasts and uncaught crashes, a background cleanup of leftover update
 * files, and last the card reader with its swipe callback. Later code such as the heartbeat and
 * device-center setup reads the context stored here, so initContext must run before anything
 * triggers them.
 */
package com.branoro.meeting;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.king.thread.nevercrash.NeverCrash;
import com.branoro.meeting.message.AiraDownLoadService;
import com.branoro.meeting.message.InstallAppHandler;
import com.branoro.meeting.util.DeviceCodeUtil;
import com.branoro.plugin_log.LogUtil;
import com.branoro.plugin_util.D3AIDLService;
import com.branoro.plugin_util.DeviceErrorReport;
import com.branoro.plugin_util.FileUtil;
import com.quadedex.iot.update.listener.CustomInstallListener;
import com.syletro.MdReadCard;
import com.syletro.logmodule.MdTraceUtils;
import com.xuexiang.xupdate._XUpdate;

import io.dcloud.application.DCloudApplication;

public class BaseApplication extends DCloudApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化log
        initXLog();
        // 将context注入到各个service中
        initContext();
        // 注册网络连接状态监听器
        registerNetWork();
        // The receiver instance is created inline and no reference is kept, so it stays registered
        // for the life of the process.
        PeripheralReceiver.init(getApplicationContext(),new PeripheralReceiver());
        // 注册闪退
        initCrash();

        deleteUpdateFile();
        // 初始化刷卡器
        MdReadCard.getInstance().init();
        // Each swiped card number is passed straight to ReadCardHandler.handle.
        MdReadCard.getInstance().addReadCardListener(ReadCardHandler::handle);

        XLog.d("start end");
    }

    private void initCrash(){
        // Uncaught exceptions reach this handler, which only logs the stack trace.
        NeverCrash.init((thread, e) -> {
            XLog.e("CrashException:%s", Log.getStackTraceString(e));
        });
    }

    private void deleteUpdateFile(){
        // Deletion runs on its own thread so onCreate does not wait on file I/O, and any exception
        // is swallowed so a missing directory cannot stop startup.
        new Thread(() ->{
            try{
                FileUtil.deleteDirectoryFiles("/storage/emulated/0/Android/data/com.branoro.meeting_terminal/cache/xupdate/unknown_version/");
            }catch (Exception e){
            }
        }).start();
    }

    private void registerNetWork(){
        NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();
        // No capabilities or transports are set on the request, so the callback hears about
        // changes on any network.
        NetworkRequest request = new NetworkRequest.Builder().build();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if(connectivityManager != null){
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    private void initXLog(){
        LogUtil.init();
    }

    private void initContext() {
        DeviceCodeUtil.setContext(this);
        D3AIDLService.setContext(this);
        HeartBeatService.setContext(this);
        HandlerAfterNetworkInit.setContext(this);
        InstallAppHandler.setContext(this);
        AiraDownLoadService.setmContext(this);
        DeviceErrorReport.setContext(this);
        MdTraceUtils.getInstance().init(this);
        // The update installer listener wraps the model-specific silent installer, so downloaded
        // updates are installed through it.
        _XUpdate.setOnInstallListener(CustomInstallListener.getInstance(new SpecialSilentInstallerImpl()));
    }
}
