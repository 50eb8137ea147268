// Stand-in for the uni-app host's (DCloud) io.dcloud.PandoraEntryActivity: the host's entry
// Activity, declared as the LAUNCHER activity so BootCompleteReceiver and the restartApp methods
// can start it.
package io.dcloud;

import android.app.Activity;

public class PandoraEntryActivity extends Activity {
}
