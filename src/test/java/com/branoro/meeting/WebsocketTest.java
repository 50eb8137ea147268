/*
 * Drives the app through the Platform's websocket and checks what each command does: door lines in
 * the root-shell log, device-service calls, progress posts of an apk download, trapped exits with
 * a restart alarm, and log lines for frames it cannot handle. The class setup starts the platform
 * on a known free port, answers the gateway query with a valid gateway and traps System.exit. Only
 * the first setup signals network-available; the other tests send over the connection it opened,
 * and one test stops the platform and restarts it on the same port to watch the app reconnect.
 */
package com.branoro.meeting;

import static com.branoro.meeting.TerminalChecks.assertRestartScheduled;
import static com.branoro.meeting.TerminalChecks.awaitLog;
import static com.branoro.meeting.TerminalChecks.exits;
import static com.branoro.meeting.TerminalChecks.logMark;
import static com.branoro.meeting.TerminalChecks.suLine;
import static com.branoro.meeting.TerminalChecks.suLines;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import host.Device;
import host.DeviceService;
import host.Platform;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The platform's websocket commands and what network-available starts. */
@RunWith(RobolectricTestRunner.class)
public class WebsocketTest {
    private static final String DEVICE = "w4device";
    private static final String APK_DIR = "/sdcard/Android/data/com.branoro.meeting_terminal/cache/xupdate/unknown_version";
    private static Platform platform;
    private static String socketPath;
    private static RecordedRequest gatewayQuery;
    private final DeviceService service = new DeviceService();
    private Application app;

    @BeforeClass
    public static void platform() throws Exception {
        // A port given (not 0) makes the platform's sockets reusable, so it can come back on it.
        int port;
        // ServerSocket(0) yields a free port, closed again at once so the platform can bind it;
        // knowing the port lets the reconnect test restart the platform there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        platform = new Platform().start(port);
        platform.answers.put("dateway/query", new MockResponse().setBody("{\"success\":true,\"data\":{\"gateWaySn\":\"W4GW\","
                + "\"gateWayKey\":\"k4\",\"gateWayType\":\"pad4\",\"productKey\":\"p4\",\"moId\":\"m4\"}}"));
        // With exits trapped, appReopen and a finished install record status 0 in exits instead of
        // ending the JVM.
        TerminalChecks.trapExit();
    }

    @AfterClass
    public static void stop() throws Exception {
        TerminalChecks.releaseExit();
        platform.stop();
    }

    /** Each test gets a new application; the network comes up once, for the first. */
    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.androidId(app, DEVICE);
        Device.mountStorage();
        Device.bindSystemService(app, service);
        // Drops the calls made on binding, such as protectAlive and setLcdLight(100), so each test
        // polls only what its own command causes.
        service.calls.clear();
        if (socketPath == null) {
            Device.networkAvailable(app);
            // Waits up to 10 s for the websocket the app opens, then for the gateway query;
            // requests passed over by request are removed and lost to later polls.
            socketPath = platform.sockets.poll(10, TimeUnit.SECONDS);
            gatewayQuery = request("dateway/query", 10);
        }
    }

    private static RecordedRequest request(String path, int seconds) throws InterruptedException {
        RecordedRequest request;
        do {
            // Skips recorded requests until a path contains the given text; null means one poll
            // waited the whole time with nothing recorded.
            request = platform.requests.poll(seconds, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().contains(path));
        return request;
    }

    private static void send(String message) {
        // Wraps the command as the string value of content, e.g. {"type":"padReboot"} goes out as
        // {"content":"{\"type\":\"padReboot\"}"}; the assertion fails when platform.send reports
        // false.
        assertTrue(platform.send(JSON.toJSONString(Collections.singletonMap("content", message))));
    }

    @Test
    public void networkStartsHeartbeatWebsocketAndGatewayOnce() throws Exception {
        assertTrue(socketPath.endsWith("/api/mibp-basic-websocket/v1/listener?appId=witpark-platform-application&userId=" + DEVICE));
        assertEquals("/api/apps-witpark-application/device/dateway/query?deviceCode=" + DEVICE, gatewayQuery.getPath());
        RecordedRequest beat = request("/device/heartbeat", 12);
        assertEquals("POST", beat.getMethod());
        JSONObject body = JSON.parseObject(beat.getBody().readUtf8());
        assertEquals(DEVICE, body.getString("deviceCode"));
        assertEquals("meetingRoomPad", body.getString("deviceType"));
        assertEquals("robolectric", body.getString("deviceModel"));
        assertEquals("47", body.getString("version"));
        // The gateway's answer reaches the IoT SDK (the SDK is tested on its own).
        for (int i = 0; i < 50 && MibpIotConnectConfigure.get() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("W4GW", MibpIotConnectConfigure.get().getGatewaySn());
        assertEquals("pad4", MibpIotConnectConfigure.get().getGatewayType());

        Device.networkAvailable(app);
        // A second network-available must not open another websocket: no new socket within 1 s.
        assertNull(platform.sockets.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void openDoorUnlocksForItsDurationAndOver20KeepsOpen() throws Exception {
        int mark = suLines();
        // doorCloseDuration is in seconds: 3 writes 1, then 0 about three seconds later, held
        // within 2.5 to 4.5 s.
        send("{\"type\":\"openDoor\",\"doorCloseDuration\":3}");
        assertEquals("echo 1 > /proc/gpio/1", suLine(mark, 5000));
        long opened = System.currentTimeMillis();
        assertEquals("echo 0 > /proc/gpio/1", suLine(mark + 1, 6000));
        long held = System.currentTimeMillis() - opened;
        assertTrue("held " + held, held > 2500 && held < 4500);
        // Without a duration: three seconds, as the door sensor opens it.
        send("{\"type\":\"openDoor\"}");
        assertEquals("echo 1 > /proc/gpio/1", suLine(mark + 2, 5000));
        assertEquals("echo 0 > /proc/gpio/1", suLine(mark + 3, 6000));
        send("{\"type\":\"openDoor\",\"doorCloseDuration\":30}");
        // A duration of 30 writes 255 instead of 1, and no closing line is waited for.
        assertEquals("echo 255 > /proc/gpio/1", suLine(mark + 4, 5000));
    }

    @Test
    public void padOpenSetsScreenLight() throws Exception {
        send("{\"type\":\"meetingPadOpen\",\"open\":true}");
        assertEquals("setLcdLight(255)", service.calls.poll(5, TimeUnit.SECONDS));
        send("{\"type\":\"meetingPadOpen\",\"open\":false}");
        assertEquals("setLcdLight(0)", service.calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void padRebootRebootsDevice() throws Exception {
        send("{\"type\":\"padReboot\"}");
        assertEquals("reboot()", service.calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void appReopenSchedulesRelaunchAndExits() throws Exception {
        // Clears statuses left by earlier tests, so the poll sees this command's exit.
        exits.clear();
        // Taken before sending, so the restart alarm must trigger 100 ms to 3 s after it.
        long since = System.currentTimeMillis();
        send("{\"type\":\"appReopen\"}");
        assertEquals(Integer.valueOf(0), exits.poll(5, TimeUnit.SECONDS));
        assertRestartScheduled(app, since);
    }

    /** Progress posts of the apk at url up to the one with status last. */
    private static JSONObject progressUntil(String url, String last) throws InterruptedException {
        JSONObject post;
        // Reads progress posts, each checked for this url and device, until one has status last;
        // posts between are passed over, and 15 s without a matching request fails assertNotNull.
        do {
            RecordedRequest request = request("/device-update/process", 15);
            assertNotNull(request);
            post = JSON.parseObject(request.getBody().readUtf8());
            assertEquals(url, post.getString("downLoadUrl"));
            assertEquals(DEVICE, post.getString("deviceCode"));
        } while (!last.equals(post.getString("status")));
        return post;
    }

    @Test
    public void installApkDownloadsInstallsAndRestartsOnD3() throws Exception {
        // The device reports model D3, and StatFs reports 1 << 20 = 1,048,576 blocks, all free and
        // available, for the apk folder.
        ShadowBuild.setModel("D3");
        ShadowStatFs.registerStats(APK_DIR, 1 << 20, 1 << 20, 1 << 20);
        String files = "http://" + System.getProperty("meeting.platform") + "/files/";
        send("{\"type\":\"installApk\",\"downloadUrl\":\"" + files + "none.apk\"}");
        // none.apk is not among the platform's files, so the download ends in an error post with
        // process 0 and no install call.
        assertEquals("0", progressUntil(files + "none.apk", "error").getString("process"));
        assertNull(service.calls.poll());

        byte[] apk = new byte[300_000];
        // 300,000 bytes from a Random seeded with 4, the same on every run, are served and later
        // compared byte for byte with the saved file.
        new Random(4).nextBytes(apk);
        platform.files.put("/files/meeting.apk", apk);
        exits.clear();
        long since = System.currentTimeMillis();
        send("{\"type\":\"installApk\",\"downloadUrl\":\"" + files + "meeting.apk\"}");
        // An inProcessing post comes first, then a success post with process 100; the install
        // follows with the saved path, then exit 0 and the restart alarm.
        assertEquals("inProcessing", progressUntil(files + "meeting.apk", "inProcessing").getString("status"));
        assertEquals("100", progressUntil(files + "meeting.apk", "success").getString("process"));
        assertEquals("silenceInstall(" + APK_DIR + "/meeting.apk)", service.calls.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(APK_DIR, "meeting.apk")));
        assertEquals(Integer.valueOf(0), exits.poll(5, TimeUnit.SECONDS));
        assertRestartScheduled(app, since);
    }

    @Test
    public void unhandledAndBadFramesAreLoggedAndSocketReconnectsAfterFailure() throws Exception {
        Map<String, Long> mark = logMark();
        // downLoadNewVersion has no handler, w4-unknown is an unknown type, "not json" fails
        // parsing and "{}" is sent without the content wrapper; none of them may reach the device
        // service.
        send("{\"type\":\"downLoadNewVersion\"}");
        send("{\"type\":\"w4-unknown\"}");
        platform.send("not json");
        platform.send("{}");
        send("{\"type\":\"padReboot\"}");
        // padReboot after the bad frames still works, so the connection survived them; the empty
        // poll then shows no other call was made.
        assertEquals("reboot()", service.calls.poll(5, TimeUnit.SECONDS));
        assertNull(service.calls.poll());
        assertNotNull(awaitLog(mark, "没有匹配的操作", 3000));
        assertNotNull(awaitLog(mark, "messageType error:w4-unknown", 3000));
        assertNotNull(awaitLog(mark, "JsonSyntaxException", 3000));
        assertNull(platform.sockets.poll());

        // The platform goes down and comes back on the same port.
        int port = platform.server.getPort();
        platform.stop();
        long failed = System.currentTimeMillis();
        Platform next = null;
        // The old port may still be held for a while, so binding is retried every 100 ms, allowing
        // at most 50 failures.
        for (int i = 0; next == null; i++) {
            try {
                next = new Platform().start(port);
            } catch (BindException e) {
                assertTrue(i < 50);
                Thread.sleep(100);
            }
        }
        platform = next;
        assertNotNull(platform.sockets.poll(10, TimeUnit.SECONDS));
        long reopened = System.currentTimeMillis();
        // The app reconnects between 4.5 and 8 s after the platform stopped, measured from the
        // stop to the new socket.
        assertTrue("reconnected after " + (reopened - failed), reopened - failed > 4500 && reopened - failed < 8000);
        // The first frame on the new socket is the ping message, which must come 1.5 to 3.5 s
        // after it opened.
        assertEquals(WebsocketPingMessage.pingMessage, platform.frames.poll(4, TimeUnit.SECONDS));
        long pinged = System.currentTimeMillis() - reopened;
        assertTrue("pinged after " + pinged, pinged > 1500 && pinged < 3500);
    }
}
