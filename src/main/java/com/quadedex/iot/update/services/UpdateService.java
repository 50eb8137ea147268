/*
 * Receives OTA update commands as started-service intents. onStartCommand parses the updateInfo
 * extra as a DeviceOtaPayload and takes the first point of the first data entry. It parses that
 * value into a RemoteUpdateEntity and starts a rule-based update check only when its nid names
 * this device; any exception along the way is logged and dropped.
 */
package com.quadedex.iot.update.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;
import com.quadedex.iot.tools.utils.AndroidUtils;
import com.quadedex.iot.tools.utils.MLog;
import com.quadedex.iot.update.UpdateSdk;
import com.quadedex.iot.update.entity.DeviceOtaPayload;
import com.quadedex.iot.update.entity.RemoteUpdateEntity;

/**
 * 升级服务类
 *
 */
public class UpdateService  extends Service {
    private Binder binder;

    @Override
    public IBinder onBind(Intent intent) {
        // A new, bare Binder is created and returned on each bind.
        binder=new Binder();
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String updateInfo=intent.getStringExtra("updateInfo");
            MLog.info(getClass(),"updateService receive app update command,version:{}",updateInfo);
            DeviceOtaPayload payload=new Gson().fromJson(updateInfo, DeviceOtaPayload.class);
            if(payload!=null && payload.getData().length>0){
                Object remote=payload.getData()[0].getPoints()[0].getValue();
                // The point value is turned back into text with toString and then parsed a second
                // time.
                RemoteUpdateEntity remoteUpdateEntity=new Gson().fromJson(remote.toString(), RemoteUpdateEntity.class);
                // The match ignores case, so a nid differing only in letter case still triggers
                // the check.
                if(AndroidUtils.getDeviceId().equalsIgnoreCase(remoteUpdateEntity.getNid())){
                    //调用升级逻辑
                    MLog.info(getClass(),"start check update...");
                    UpdateSdk.checkUpdateWithRule(getApplication(),remoteUpdateEntity.getAutoMode(),remoteUpdateEntity.getAppVersionId(),AndroidUtils.getDeviceId());
                }
            }
        }catch (Exception e){
            MLog.error(getClass(),"updateService error:{}",e.getMessage());
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
