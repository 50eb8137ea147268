/*
 * Exercises UtilModule as a module bound to a UniSDKInstance of an entry Activity, built afresh on
 * the main thread before each test. Device actions are checked through host.DeviceService, which
 * is bound as the system service and records each call as text in its calls queue. QR answers are
 * decoded back to text with zxing. Wi-Fi results and permissions come from Robolectric shadows.
 * The last test shows that getWifiList blocks until a scan broadcast arrives, so it has to run off
 * the test thread.
 */
package com.branoro.plugin_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Base64;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import host.Device;
import host.DeviceService;
import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

/** UtilModule called as the uni-app host calls it: a module on a page instance of the entry Activity. */
@RunWith(RobolectricTestRunner.class)
public class UtilModuleTest {
    private Application app;
    private Activity activity;
    private UtilModule module;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        // The entry Activity is built and set up on the main thread.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> activity = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get());
        module = new UtilModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    /**
     * Binds a fresh DeviceService and clears anything recorded while binding, so each test sees
     * only its own calls.
     */
    private DeviceService deviceService() {
        DeviceService service = new DeviceService();
        Device.bindSystemService(app, service);
        service.calls.clear();
        return service;
    }

    @Test
    public void getDeviceIdAnswersAndroidIdAndKeepsIt() {
        Device.androidId(app, "a1b2c3");
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        module.getDeviceId(answers::add);
        assertEquals("a1b2c3", answers.poll());
        // The first answer is also stored in preferences under DEVICE_ID_KEY.
        assertEquals("a1b2c3", PreferencesUtils.getString(app, UtilModule.DEVICE_ID_KEY));

        // Once an id is stored, a changed Android ID is ignored and the stored one is answered.
        Device.androidId(app, "other");
        module.getDeviceId(answers::add);
        assertEquals("a1b2c3", answers.poll());
    }

    /** The text of the QR code in a `data:image/png;base64,` answer, read back with zxing. */
    private static String qrText(String uri) throws Exception {
        assertTrue(uri.startsWith("data:image/png;base64,"));
        // Strips the data-URI prefix and Base64-decodes the rest into PNG bytes.
        byte[] png = Base64.decode(uri.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(190, bitmap.getWidth());
        assertEquals(190, bitmap.getHeight());
        // Pixels are read row by row with a stride of 190, which is the layout RGBLuminanceSource
        // expects.
        int[] pixels = new int[190 * 190];
        bitmap.getPixels(pixels, 0, 190, 0, 0, 190, 190);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(190, 190, pixels)));
        // PURE_BARCODE tells zxing that the image holds only the code, so it skips locating the
        // code in a larger scene.
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void getDimensionGivesQrCodeOfText() throws Exception {
        assertEquals("hello", qrText(module.getDimension("hello")));
        assertEquals("会议室 3F", qrText(module.getDimension("会议室 3F")));
        // Empty or null text gives an empty string instead of an image.
        assertEquals("", module.getDimension(""));
        assertEquals("", module.getDimension(null));
    }

    @Test
    public void showCameraTurnsLightOnOnceAndTwentySecondsWithoutPeopleTurnItOff() throws Exception {
        DeviceService service = deviceService();
        module.showCamera();
        // The first sighting ramps the white light up through the linear call.
        assertEquals("setWhiteLedLinearToTargetByDelay(20, 2, 100)", service.calls.poll(5, TimeUnit.SECONDS));
        long seen = System.currentTimeMillis();
        module.showCamera();
        // The second call only refreshes the time someone was last seen: the next call is the light off.
        assertEquals("setWhiteLed(0)", service.calls.poll(25, TimeUnit.SECONDS));
        long off = System.currentTimeMillis() - seen;
        // Measured from the second call, so this shows the timer counts from the latest sighting,
        // not the first.
        assertTrue("off after " + off + " ms", off >= 20_000);
    }

    @Test
    public void deviceServiceHidesStatusBarOnFalseAndLightCallsWaitWhileItIsGone() throws Exception {
        DeviceService service = deviceService();
        D3AIDLService.showStatusBar(false);
        assertEquals("showStatusBar(false)", service.calls.poll(5, TimeUnit.SECONDS));
        // The light is closed and the queue cleared, so any call seen after the disconnect comes
        // from the face update alone.
        D3AIDLService.closeLight();
        service.calls.clear();
        // The device service goes away: a face seen turns no light on and does not fail.
        D3AIDLService.connection.onServiceDisconnected(Device.SYSTEM_SERVICE);
        FaceDetectThread.updateHasPeople();
        // Nothing is recorded within 300 ms, and updateHasPeople did not throw.
        assertNull(service.calls.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void toDesktopShowsStatusBarAndOpensSettingsAndLogWritesTagAndValue() throws Exception {
        DeviceService service = deviceService();
        module.toDesktop();
        assertEquals("showStatusBar(true)", service.calls.poll(5, TimeUnit.SECONDS));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The log line is written as "tag:value" on the app's log tag.
        module.log("door", "opened");
        assertTrue(ShadowLog.getLogsForTag("midea-meetingSystem").stream().anyMatch(l -> l.msg.equals("door:opened")));
    }

    @Test
    public void getWifiListAnswersScanResultsOnceScanEndsAndAsksForLocationFirst() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("meeting", "00:11:22:33:44:55", "", -40, 2412),
                ShadowScanResult.newInstance("guest", "66:77:88:99:aa:bb", "", -70, 5180)));

        // Without location permission the list comes back empty, and a fine-location request is
        // made on the Activity.
        assertTrue(module.getWifiList().isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Script's thread waits for the scan broadcast, which the main looper delivers.
        List<WifiInfo> list = CompletableFuture.supplyAsync(module::getWifiList).get(10, TimeUnit.SECONDS);
        // Results keep scan order and carry the SSID, BSSID and signal level.
        assertEquals(2, list.size());
        assertEquals("meeting", list.get(0).getSsid());
        assertEquals("00:11:22:33:44:55", list.get(0).getBssid());
        assertEquals(-40, list.get(0).getLevel());
        assertEquals("guest", list.get(1).getSsid());
    }
}
