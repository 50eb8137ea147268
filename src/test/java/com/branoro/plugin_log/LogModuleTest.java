/*
 * Runs LogModule the way its host does. An entry Activity is built on the main thread and wrapped
 * in a UniSDKInstance, and initXLog is called there. Robolectric's ShadowLog, ShadowActivity and
 * ShadowToast then show the effects. initXLog(true) logs even verbose lines and requests
 * write-storage permission. Each denied entry in a permission result carrying the module's request
 * code shows one toast. initXLog(false) silences even the init message and errors.
 */
package com.branoro.plugin_log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elvishew.xlog.XLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

/** LogModule called as the uni-app host calls it, on the main thread of the entry Activity. */
@RunWith(RobolectricTestRunner.class)
public class LogModuleTest {

    /**
     * Matches the whole message text exactly, only on the app's log tag.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("midea-meetingSystem").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void initXLogSetsLevelAndAsksForStorageWhoseRefusalToastsPerEntry() {
        // A one-element array lets the main-thread lambda hand the built Activity back out.
        Activity[] activity = new Activity[1];
        LogModule module = new LogModule();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            activity[0] = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
            module.mUniSDKInstance = new UniSDKInstance(activity[0]);
            module.initXLog(true);
        });
        assertTrue(logged("LogModule initXLog success "));
        XLog.v("verbose shows at ALL");
        assertTrue(logged("verbose shows at ALL"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity[0]).getLastRequestedPermission();
        assertEquals(module.REQUEST_CODE, request.requestCode);
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int denied = PackageManager.PERMISSION_DENIED;
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            // Trace of the toast count: this result has two denied entries, so two toasts. The
            // granted result adds none, and request code 100 is ignored. That gives a total of 2.
            module.onRequestPermissionsResult(module.REQUEST_CODE, asked, new int[]{denied, denied});
            module.onRequestPermissionsResult(module.REQUEST_CODE, new String[]{asked[0]}, new int[]{PackageManager.PERMISSION_GRANTED});
            module.onRequestPermissionsResult(100, asked, new int[]{denied, denied});
        });
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("当前无存储权限，请授权", ShadowToast.getTextOfLatestToast());

        // Cleared so the init message from the first call cannot satisfy the checks that follow.
        ShadowLog.clear();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> module.initXLog(false));
        XLog.e("error hidden at NONE");
        assertFalse(logged("LogModule initXLog success "));
        assertFalse(logged("error hidden at NONE"));
    }
}
