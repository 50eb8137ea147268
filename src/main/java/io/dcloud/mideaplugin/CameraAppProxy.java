/*
 * Implements the host SDK's app hook callbacks, which only log each creation event with a fixed
 * tag.
 */
package io.dcloud.mideaplugin;

import android.app.Application;
import android.util.Log;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class CameraAppProxy implements UniAppHookProxy {
    @Override
    public void onSubProcessCreate(Application application) {
        Log.i("CameraAppProxy", "onSubProcessCreate");
    }

    @Override
    public void onCreate(Application application) {
        Log.i("CameraAppProxy", "onCreate");
    }
}
