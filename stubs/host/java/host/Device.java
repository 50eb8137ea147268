/*
 * Plays the Android side of the device for the app under Robolectric: delivers the system
 * service's binder to the connections the app bound, network-available to the callbacks it
 * registered, the ANDROID_ID and mounted shared storage.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;

public class Device {
    public static final ComponentName SYSTEM_SERVICE = new ComponentName("com.syletro.mdservice", "com.syletro.mdservice.SysService");

    /** Binds the device system service stand-in to every connection the app has bound so far. */
    public static void bindSystemService(Application app, DeviceService service) {
        // Robolectric answers a bind it cannot serve with an empty connection first; that answer runs here.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(SYSTEM_SERVICE, service);
        }
    }

    /** The device's ANDROID_ID. Android answers it from the System table too (it moved to Secure); Robolectric does not. */
    public static void androidId(Application app, String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Shared storage is mounted, as on the device, so what apps keep there (Aria's crash logs) goes to the app's storage. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The network comes up: every callback the app registered gets onAvailable. */
    public static void networkAvailable(Application app) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }
}
