/*
 * Drives a remote update end to end under Robolectric. The Cloud broker sends the OTA command, and
 * the SDK replies and starts UpdateService. The service asks the Platform mock server on port
 * 18080 for the check answer, downloads the apk from that server and asks the DeviceService stub
 * for a silent install. Both servers start once per class, and the SDK connects only while it is
 * not already connected, so one connection carries over from test to test. Tests run in name
 * order: test1 sends commands that must not install, and test2 sends the one that must.
 */
package com.quadedex.iot.update;

import static com.quadedex.iot.sdk.Cloud.S;
import static com.quadedex.iot.sdk.Cloud.T;
import static com.quadedex.iot.sdk.Cloud.log;
import static com.quadedex.iot.sdk.Cloud.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.provider.Settings;
import android.util.Base64;

import androidx.test.platform.app.InstrumentationRegistry;

import com.branoro.meeting.TerminalChecks;
import com.branoro.meeting.IotMessageReceiveHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadedex.iot.sdk.Cloud;
import com.quadedex.iot.sdk.MibpSdk;
import com.quadedex.iot.sdk.configurations.FlexibleConnectConfigure;
import com.quadedex.iot.tools.utils.AndroidUtils;
import com.quadedex.iot.update.services.UpdateService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import host.Device;
import host.DeviceService;
import host.Platform;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Remote update: the OTA command over the broker, the check URL of the update settings, the apk download and install. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OtaTest {
    /**
     * The download lands here, and test2's install call names a file in it; the same path without
     * its trailing slash is registered with ShadowStatFs.
     */
    private static final String APK_DIR = "/sdcard/Android/data/com.branoro.meeting_terminal/cache/xupdate/";
    private static Cloud cloud;
    private static Platform ota;
    private Application app;
    private DeviceService service;

    @BeforeClass
    public static void servers() throws Exception {
        cloud = new Cloud();
        ota = new Platform().start(18080);
        // QbicInstall.restartApp ends the process with System.exit(0): record it instead
        TerminalChecks.trapExit();
    }

    @AfterClass
    public static void stop() throws Exception {
        TerminalChecks.releaseExit();
        // The SDK is torn down before the broker it is connected to stops.
        MibpSdk.getInstance().destroy();
        cloud.broker.stop();
        ota.stop();
    }

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that each test's polls see only the checks its own commands cause.
        ota.requests.clear();
        // Aria checks the free space of the download folder
        ShadowStatFs.registerStats(APK_DIR.substring(0, APK_DIR.length() - 1), 1000, 1000, 1000);
        // the OS answers the bind of the update service with its component
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpdateService.class),
                new ComponentName(app, UpdateService.class), new Binder());
        // Sets the D3 model, which test2's name ties to the silent install.
        ShadowBuild.setModel("D3");
        // A fresh stub per test, so calls holds only this test's system calls.
        service = new DeviceService();
        Device.bindSystemService(app, service);
        // The SDK instance is shared and stays connected, so only the first test runs init.
        if (!MibpSdk.getInstance().isConnected()) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a5");
            FlexibleConnectConfigure configure = new FlexibleConnectConfigure();
            configure.setGatewayType(T);
            configure.setGatewaySn(S);
            configure.setGatewayKey("K1");
            configure.setProductKey("P1");
            configure.setMoid("M1");
            MibpSdk.getInstance().init(app, configure, new IotMessageReceiveHandler());
            // Waits for the subscription so that a command sent on the set topic is not lost.
            cloud.awaitSubscribed(topic("set"));
        }
    }

    @Test
    public void test1_otherNidSameVersionAndWrongMd5DoNotInstall() throws Exception {
        byte[] apk = "another apk".getBytes();
        ota.files.put("/files/meeting-bad.apk", apk);
        // A command for another nid (81) must cause no check request at all.
        start(new Intent(app, UpdateService.class).putExtra("updateInfo", updateInfo("PAD/PAD_X/P1/X_a5", 81)));
        // The internal version equals the installed version code, so the check reports no new
        // version.
        ota.answers.put("ota/check", check(AndroidUtils.getVersionCode(app), "meeting-bad.apk", apk));
        start(new Intent(app, UpdateService.class).putExtra("updateInfo", updateInfo(AndroidUtils.getDeviceId(), 82)));
        // the first check the server gets is the second command's: another nid asks nothing
        assertEquals("82", ota.requests.poll(5, TimeUnit.SECONDS).getRequestUrl().queryParameter("appVersionId"));
        log("CustomUpdateFailureListener", "app UpdateFailure,error:2004-no new version");
        log("UpdateSdk", "no new version");
        // The version is now one higher, but the MD5 is taken over other bytes than the file route
        // serves, so the downloaded file fails its check.
        ota.answers.put("ota/check", check(AndroidUtils.getVersionCode(app) + 1, "meeting-bad.apk", "other bytes".getBytes()));
        start(new Intent(app, UpdateService.class).putExtra("updateInfo", updateInfo(AndroidUtils.getDeviceId(), 83)));
        log("CustomUpdateFailureListener", "app UpdateFailure,error:5000");
        // Neither rejected update reached an install or a process exit.
        assertTrue(service.calls.stream().noneMatch(call -> call.startsWith("silenceInstall")));
        assertTrue(TerminalChecks.exits.isEmpty());
    }

    @Test
    public void test2_otaCommandStartsUpdateWhichDownloadsAndInstallsSilentlyOnD3() throws Exception {
        byte[] apk = "the new apk".getBytes();
        ota.files.put("/files/meeting-new.apk", apk);
        ota.answers.put("ota/check", check(AndroidUtils.getVersionCode(app) + 1, "meeting-new.apk", apk));
        // Message id 8 comes back as the suffix of the response topic awaited next.
        cloud.send(topic("set"), "DEV_OTA", 8, updateInfo(AndroidUtils.getDeviceId(), 80));
        JsonObject reply = cloud.await(topic("set/response") + "/8", "DEV_OTA").getAsJsonObject("payload");
        assertEquals(1, reply.getAsJsonObject("data").get("count").getAsInt());
        Intent intent = null;
        // the bind that precedes the start is recorded first, without the command
        for (int i = 0; i < 50 && (intent == null || !intent.hasExtra("updateInfo")); i++) {
            intent = shadowOf(app).getNextStartedService();
            Thread.sleep(intent == null ? 50 : 0);
        }
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        assertEquals(updateInfo(AndroidUtils.getDeviceId(), 80), intent.getStringExtra("updateInfo"));
        // The shadow only records the start, so the service is run here by hand.
        start(intent);
        RecordedRequest request = ota.requests.poll(5, TimeUnit.SECONDS);
        assertEquals("80", request.getRequestUrl().queryParameter("appVersionId"));
        assertEquals(AndroidUtils.getDeviceId(), request.getRequestUrl().queryParameter("nid"));
        String call;
        // Skips the other system calls until the install; a 15 s timeout ends the loop with null
        // and fails the next assert.
        do {
            call = service.calls.poll(15, TimeUnit.SECONDS);
        } while (call != null && !call.startsWith("silenceInstall"));
        assertEquals("silenceInstall(" + APK_DIR + "meeting-new.apk)", call);
        // After the install the process exit is trapped and recorded with code 0.
        assertEquals(Integer.valueOf(0), TerminalChecks.exits.poll(5, TimeUnit.SECONDS));
    }

    /** Starts the update service the way the OS does. */
    private static void start(Intent intent) {
        // Runs the service lifecycle on the main thread, with flags 0 and start id 1.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() ->
                Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1));
    }

    private static String updateInfo(String nid, long appVersionId) {
        JsonObject remote = new JsonObject();
        remote.addProperty("nid", nid);
        remote.addProperty("autoMode", true);
        remote.addProperty("appVersionId", appVersionId);
        // The points value is a JSON string, so the remote object is serialized twice:
        // {"nid":"X",...} becomes "{\"nid\":\"X\",...}".
        return "{\"data\":[{\"points\":[{\"name\":\"app\",\"value\":" + new Gson().toJson(remote.toString()) + "}]}]}";
    }

    private static MockResponse check(long version, String file, byte[] content) throws Exception {
        // The Base64 of the raw 16-byte digest, 24 characters with NO_WRAP, not hex.
        String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(content), Base64.NO_WRAP);
        // The service compares internalVersion with the installed version code, and fileSize and
        // fileMd5 with the bytes the file route serves.
        return new MockResponse().setBody("{\"resultCode\":0,\"data\":{\"externalVersion\":\"2.0\",\"internalVersion\":\"" + version
                + "\",\"msg\":\"new\",\"fileUrl\":\"http://127.0.0.1:18080/files/" + file + "\",\"isUpgrade\":\"1\",\"fileSize\":\""
                + content.length + "\",\"fileMd5\":\"" + md5 + "\"}}");
    }
}
