// Stand-in for the uni-app host's (DCloud) io.dcloud.feature.uniapp.UniAppHookProxy: the
// Application lifecycle hook a plug-in registers with the host.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
