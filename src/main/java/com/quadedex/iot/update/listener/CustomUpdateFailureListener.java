package com.quadedex.iot.update.listener;

import com.quadedex.iot.tools.utils.MLog;
import com.quadedex.iot.update.UpdateSdk;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;

/**
 * 升级失败实现接口
 *
 */
public class CustomUpdateFailureListener implements OnUpdateFailureListener {
    @Override
    public void onFailure(UpdateError updateError) {
        MLog.error(getClass(),"app UpdateFailure,error:{}-{}",updateError.getCode(),updateError.getDetailMsg());
        // No new version is still logged as an error above, then also noted as
        // info.
        if (updateError.getCode() == UpdateSdk.CHECK_NO_NEW_VERSION)
            MLog.info(UpdateSdk.class,"no new version");
    }

}
