/*
 * Checks what the application does on start under Robolectric: it is a BaseApplication, the
 * CameraAppProxy hook has logged onCreate, cleartext traffic is allowed, binding the device
 * service brings protectAlive and then setLcdLight(100), a receiver for PERIPHERAL_ACTION is
 * registered, and a network-available signal leads to a heartbeat post whose body names the
 * meetingRoomPad device type. One Platform serves the class, started before the test and stopped
 * after it.
 */
package com.branoro.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import host.Device;
import host.DeviceService;
import host.Platform;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static Platform platform;

    @BeforeClass
    public static void platform() throws Exception {
        platform = new Platform().start(0);
    }

    @AfterClass
    public static void stop() throws Exception {
        platform.stop();
    }

    @Test
    public void startBindsDeviceServiceAndHeartbeatFollowsNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        // The uni-app runtime starts the hook that the app registers in dcloud_uniplugins.json.
        assertTrue(ShadowLog.getLogsForTag("CameraAppProxy").stream().anyMatch(log -> log.msg.equals("onCreate")));
        // The app speaks plain http to the local device agent and the update check.
        assertTrue((app.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
        DeviceService service = new DeviceService();
        Device.bindSystemService(app, service);
        // The calls queue is read in order, so protectAlive must arrive before setLcdLight; a call
        // still missing after 5 s polls as null and fails the equality.
        assertEquals("protectAlive([com.branoro.meeting_terminal])", service.calls.poll(5, TimeUnit.SECONDS));
        assertEquals("setLcdLight(100)", service.calls.poll(5, TimeUnit.SECONDS));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(PeripheralReceiver.PERIPHERAL_ACTION)));

        Device.networkAvailable(app);
        RecordedRequest request;
        // Other requests, such as the gateway query, are skipped until a path ends with
        // /device/heartbeat; each poll waits up to 15 s afresh, and a null ends the loop and fails
        // the next assertion.
        do {
            request = platform.requests.poll(15, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().endsWith("/device/heartbeat"));
        assertNotNull(request);
        assertTrue(request.getBody().readUtf8().contains("\"deviceType\":\"meetingRoomPad\""));
    }
}
