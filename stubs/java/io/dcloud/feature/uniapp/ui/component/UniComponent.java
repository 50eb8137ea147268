// Stand-in for the uni-app host's (DCloud) io.dcloud.feature.uniapp.ui.component.UniComponent:
// base of a native view component. The host asks getHostView() for the view, which is built once
// by initComponentHostView, and passes on the Activity's lifecycle and permission results.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    public UniSDKInstance mUniSDKInstance;
    private final AbsComponentData basicComponentData;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        mUniSDKInstance = instance;
        basicComponentData = componentData;
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(mUniSDKInstance.getContext());
        }
        return mHost;
    }

    public AbsComponentData getBasicComponentData() {
        return basicComponentData;
    }

    public void onActivityResume() {
        // The base component has nothing to resume.
    }

    public void onActivityPause() {
        // The base component has nothing to pause.
    }

    /**
     * The Activity is gone, so the component goes with it.
     */
    public void onActivityDestroy() {
        destroy();
    }

    public void destroy() {
        mHost = null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base component has nothing to do with a permission result.
    }
}
