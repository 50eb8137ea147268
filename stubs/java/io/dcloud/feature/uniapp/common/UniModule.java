// Stand-in for the uni-app host's (DCloud) io.dcloud.feature.uniapp.common.UniModule: base of a
// script-callable module; the host sets mUniSDKInstance and passes on permission results.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base module has nothing to do with a permission result.
    }
}
