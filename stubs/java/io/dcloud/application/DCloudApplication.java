// Stand-in for the uni-app host's (DCloud) io.dcloud.application.DCloudApplication: the host's
// Application class, which the app's BaseApplication extends.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
