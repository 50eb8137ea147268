/*
 * Robolectric tests of start-up and broadcast handling, each seen from outside: the update folder,
 * the log folder read from TerminalChecks marks, root-shell log lines, started activities, page
 * events and the Platform's recorded requests. The class setup runs before any application exists,
 * so the start finds a refused gateway answer, a leftover apk beside a kept subfolder, and log
 * lengths to read from.
 */
package com.branoro.meeting;

import static com.branoro.meeting.TerminalChecks.awaitLog;
import static com.branoro.meeting.TerminalChecks.logMark;
import static com.branoro.meeting.TerminalChecks.suLine;
import static com.branoro.meeting.TerminalChecks.suLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.Device;
import host.Platform;
import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.mideaplugin.CameraView;
import okhttp3.mockwebserver.MockResponse;

/** Broadcasts, start-up and the crash guard, and a refused gateway query. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Regex for one log line: a yyyy-MM-dd HH:mm:ss timestamp, then the level letter and the
     * message filled in by String.format; the message is itself regex, so "CrashException:.*"
     * accepts any text after it.
     */
    private static final String LOG_LINE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|%s\\|midea-meetingSystem\\|%s";
    private static final File UPDATE_DIR = new File("/storage/emulated/0/Android/data/com.branoro.meeting_terminal/cache/xupdate/unknown_version");
    private static final File LEFT_APK = new File(UPDATE_DIR, "w4-left.apk");
    private static final File KEPT_DIR = new File(UPDATE_DIR, "w4-kept");
    private static Map<String, Long> startMark;
    private static Platform platform;
    private Application app;

    @BeforeClass
    public static void before() throws Exception {
        platform = new Platform().start(0);
        // Each gateway query gets success false, which refusedGatewayQueryStartsNoIotSdk depends
        // on.
        platform.answers.put("dateway/query", new MockResponse().setBody("{\"success\":false}"));
        KEPT_DIR.mkdirs();
        // Start-up must delete this loose apk but leave the directory beside it; both exist before
        // the application is created.
        Files.write(LEFT_APK.toPath(), new byte[]{1, 2, 3});
        startMark = logMark();
    }

    @AfterClass
    public static void after() throws Exception {
        platform.stop();
        LEFT_APK.delete();
        KEPT_DIR.delete();
    }

    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startDeletesLeftUpdateFilesAndLogsToFolder() throws Exception {
        // The deletion may finish after the application is created, so this waits up to 50 × 100
        // ms = 5 s for the file to go.
        for (int i = 0; i < 50 && LEFT_APK.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(LEFT_APK.exists());
        assertTrue(KEPT_DIR.isDirectory());
        String log = awaitLog(startMark, "|start end", 5000);
        // awaitLog returns everything from the matching line on, so only that first line is held
        // to the format.
        assertTrue(log, log.split("\n")[0].matches(String.format(LOG_LINE, "D", "start end")));
    }

    @Test
    public void uncaughtExceptionIsLoggedWithStack() throws Exception {
        Map<String, Long> mark = logMark();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("w4 crash");
        });
        thread.start();
        // join makes sure the uncaught exception has reached the thread's default handler before
        // the log is searched.
        thread.join();
        String log = awaitLog(mark, "CrashException:java.lang.IllegalStateException: w4 crash", 5000);
        // (?s) lets .* cross newlines, so the stack trace after the message is part of the match.
        assertTrue(log, log.matches("(?s)" + String.format(LOG_LINE, "E", "CrashException:.*")));
        assertTrue(log.contains("\tat com.branoro.meeting.StartupTest"));
    }

    @Test
    public void gpioOpenBroadcastOpensDoorForThreeSeconds() throws Exception {
        int mark = suLines();
        // details 0 must not drive the door: no line may be added to the root-shell log within 500
        // ms after mark, its line count before the broadcasts.
        app.sendBroadcast(new Intent(PeripheralReceiver.PERIPHERAL_ACTION).putExtra("type", 2).putExtra("details", 0));
        idle();
        assertNull(suLine(mark, 500));
        app.sendBroadcast(new Intent(PeripheralReceiver.PERIPHERAL_ACTION).putExtra("type", 2).putExtra("details", 1));
        assertEquals("echo 1 > /proc/gpio/1", suLine(mark, 5000));
        long opened = System.currentTimeMillis();
        assertEquals("echo 0 > /proc/gpio/1", suLine(mark + 1, 6000));
        long held = System.currentTimeMillis() - opened;
        // The door is held about three seconds; the 2.5 to 4.5 s window leaves room for the 20 ms
        // polling and scheduling delays.
        assertTrue("held " + held, held > 2500 && held < 4500);
    }

    @Test
    public void bootOrKeepAliveStartsLauncherOnceNetworkIsUp() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, the boot broadcast must start nothing within 500 ms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Thread.sleep(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected wifi network lets the queued work run on the main looper and start
        // PandoraEntryActivity, with NEW_TASK since it is started from a non-activity context.
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PandoraEntryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.sendBroadcast(new Intent("com.syletro.keepAlive"));
        idle();
        assertEquals(PandoraEntryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Delivered straight to the receiver rather than broadcast, screen-on does not start the
        // activity.
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mediaServerRestartFiresCameraErrorToMountedCamera() {
        UniSDKInstance page = new UniSDKInstance(app);
        // Creating a CameraView on a page is enough for the restart broadcast to reach that page
        // as exactly one cameraError event.
        new CameraView(page, null, new AbsComponentData(new HashMap<>()));
        app.sendBroadcast(new Intent("com.syletro.action.MEDIA_SERVER_RESTART"));
        idle();
        assertEquals(1, page.getGlobalEvents().size());
        assertEquals("cameraError", page.getGlobalEvents().get(0).getKey());
    }

    @Test
    public void refusedGatewayQueryStartsNoIotSdk() throws Exception {
        Map<String, Long> mark = logMark();
        Device.networkAvailable(app);
        // After the refused answer the app logs that it has no connect info, the first recorded
        // request is the gateway query, and no IoT configuration exists.
        assertNotNull(awaitLog(mark, "initDeviceCenterConnect deviceConnectInfo is null", 5000));
        assertTrue(platform.requests.poll(5, TimeUnit.SECONDS).getPath().contains("dateway/query"));
        assertNull(MibpIotConnectConfigure.get());
    }
}
