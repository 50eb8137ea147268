/*
 * Runs the camera plug-ins under Robolectric. The camera is provided by host.Camera, and the
 * shadow Camera.Reader records each ImageReader built and closed. Each test mounts CameraView on a
 * PandoraEntryActivity through the main looper and treats camera_open_success in the
 * "cameraStatus" preference as the sign that the camera opened. The first test then pushes
 * synthetic YUV frames and capture results through Camera.deliver and checks the LED calls on
 * DeviceService, the saved photo and the global events. It also checks how pause, resume,
 * disconnect and destroy release and reopen the camera. The last two tests check FaceUtil,
 * BitmapUtils and YuvToRgbConverter directly.
 */
package io.dcloud.mideaplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.test.platform.app.InstrumentationRegistry;

import com.branoro.plugin_util.D3AIDLService;
import com.branoro.plugin_util.PreferencesUtils;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import host.Camera;
import host.Camera.Frame;
import host.Device;
import host.DeviceService;
import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/**
 * The camera plug-ins as the uni-app host runs them: CameraView mounted on a page of the entry
 * Activity over Robolectric's camera; frames reach Camera2Proxy.detect as the repeating request's
 * completion would hand them over (Robolectric's capture session never completes a capture).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Camera.Reader.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraViewTest {
    /**
     * The path that face detection saves to; it is deleted before the first frame, so the read
     * that follows sees a photo of this run.
     */
    private static final File PHOTO = new File("/sdcard/meeting/face/photo.jpg");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A frame of grey noise of the given seed. */
    private static Frame frame(long seed) {
        // 160x120 matches the reader size asserted after open; the same seed gives the same
        // picture, which the test uses as the same scene.
        byte[] luma = new byte[160 * 120];
        new Random(seed).nextBytes(luma);
        // Quarter-size chroma (80x60) filled with 128 is neutral, so the frame is grey; one array
        // serves as both the U and the V plane.
        byte[] chroma = new byte[160 * 120 / 4];
        Arrays.fill(chroma, (byte) 128);
        return new Frame(160, 120, Frame.plane(luma, 160, 1), Frame.plane(chroma, 80, 1), Frame.plane(chroma, 80, 1));
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails with the named condition after 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void sleepUntil(long time) throws InterruptedException {
        // Clamped at 0, since Thread.sleep rejects a negative time once the target has passed.
        Thread.sleep(Math.max(0, time - System.currentTimeMillis()));
    }

    private static Activity activity() {
        Activity[] activity = new Activity[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> activity[0] = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get());
        return activity[0];
    }

    /** The host builds the component and asks for its view on the main thread (a throw there fails the wait). */
    private static CameraView mount(UniSDKInstance instance, String hasPreview) throws InterruptedException {
        CameraView[] view = new CameraView[1];
        boolean[] built = new boolean[1];
        new Handler(Looper.getMainLooper()).post(() -> {
            view[0] = new CameraView(instance, null, new AbsComponentData(Collections.singletonMap("hasPreview", hasPreview)));
            view[0].getHostView();
            built[0] = true;
        });
        // The flag is set only after getHostView returns, so a throw in the posted block leaves it
        // false until the wait times out.
        waitFor("view mounted", () -> built[0]);
        return view[0];
    }

    /**
     * Every delivered frame must be closed, including frames the plug-in skips, so the reader's
     * images are released.
     */
    private static Frame detect(Frame frame, TotalCaptureResult result) {
        Camera.deliver(frame, result);
        assertTrue(frame.closed);
        return frame;
    }

    private static List<String> events(UniSDKInstance instance, String name) {
        return instance.getGlobalEvents().stream().filter(e -> e.getKey().equals(name))
                .map(e -> String.valueOf(e.getValue())).collect(Collectors.toList());
    }

    private static boolean opened(Application app) {
        // Null before any open, hence the check.
        String status = PreferencesUtils.getString(app, "cameraStatus");
        return status != null && status.contains("camera_open_success");
    }

    @Test
    public void cameraViewOpensCameraAndTurnsFramesIntoFaceAndPresence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceService service = new DeviceService();
        Device.bindSystemService(app, service);
        // Drops calls made while binding, so the polls below see only the camera's calls.
        service.calls.clear();
        Camera.add(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PHOTO.delete();
        UniSDKInstance instance = new UniSDKInstance(activity());

        CameraView view = mount(instance, "false");
        long mounted = System.currentTimeMillis();
        waitFor("camera open", () -> opened(app));
        // The most recently built reader belongs to this open.
        ImageReader reader = Camera.Reader.built.get(Camera.Reader.built.size() - 1);
        assertEquals(160, reader.getWidth());
        assertEquals(120, reader.getHeight());
        assertEquals(ImageFormat.YUV_420_888, reader.getImageFormat());

        // A face of score 70: photo, light, and the event with the photo; frames wait 1 s from the start.
        sleepUntil(mounted + 1050);
        detect(frame(1), Camera.faces(70));
        long first = System.currentTimeMillis(); // the frame's time is taken once it is processed
        assertEquals("setWhiteLedLinearToTargetByDelay(20, 2, 100)", service.calls.poll());
        waitFor("onDetectFace", () -> !events(instance, "onDetectFace").isEmpty());
        byte[] photo = Files.readAllBytes(PHOTO.toPath());
        Map<String, Object> event = instance.getGlobalEvents().get(instance.getGlobalEvents().size() - 1).getValue();
        assertEquals(0.8f, (Float) event.get("detail"), 0f);
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), event.get("image"));
        Bitmap saved = BitmapFactory.decodeFile(PHOTO.getPath());
        // The photo is saved at the frame's full width.
        assertEquals(160, saved.getWidth());

        // Within 1 s of the last frame: skipped.
        Thread.sleep(100);
        // A frame 100 ms after the last one, even with a higher score, leaves the photo unchanged.
        detect(frame(2), Camera.faces(90));
        assertArrayEquals(photo, Files.readAllBytes(PHOTO.toPath()));

        // The same scene again, no face: someone is present (the light comes back on), no event.
        D3AIDLService.closeLight();
        assertEquals("setWhiteLed(0)", service.calls.poll());
        // The 1 s gap counts from when the first frame was processed, not from when it was
        // delivered.
        sleepUntil(first + 1050);
        // A capture result with no faces.
        detect(frame(1), TotalCaptureResultBuilder.newBuilder().build());
        long third = System.currentTimeMillis();
        assertEquals("setWhiteLedLinearToTargetByDelay(20, 2, 100)", service.calls.poll());

        // Another scene with a face below 70: nothing.
        D3AIDLService.closeLight();
        assertEquals("setWhiteLed(0)", service.calls.poll());
        sleepUntil(third + 1050);
        detect(frame(3), Camera.faces(69));
        // The frame below 70 still replaces the photo, but it turns on no light within 300 ms and
        // the event count stays at 1.
        assertFalse(Arrays.equals(photo, Files.readAllBytes(PHOTO.toPath())));
        assertNull(service.calls.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(1, events(instance, "onDetectFace").size());

        // pause releases the camera, resume opens it again, destroy releases it and shows the status bar.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(view::onActivityPause);
        assertTrue(Camera.Reader.closed.contains(reader));
        // Cleared so the wait below needs a new open, not the value left by the first one.
        PreferencesUtils.putString(app, "cameraStatus", "");
        InstrumentationRegistry.getInstrumentation().runOnMainSync(view::onActivityResume);
        waitFor("camera open again", () -> opened(app));
        ImageReader reopened = Camera.Reader.built.get(Camera.Reader.built.size() - 1);
        assertFalse(Camera.Reader.closed.contains(reopened));
        // Resume shows the status bar again.
        assertEquals("showStatusBar(true)", service.calls.poll(5, TimeUnit.SECONDS));
        // The camera disconnects (the callback runs on the proxy's camera thread): it is released, that thread ends
        // (the component's own camera thread stays), and resume opens the camera again.
        PreferencesUtils.putString(app, "cameraStatus", "");
        shadowOf(app.getSystemService(CameraManager.class)).triggerDisconnect();
        waitFor("release on disconnect", () -> Camera.Reader.closed.contains(reopened));
        // One thread of that name remains: the component's own.
        waitFor("camera thread ends", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("CameraBackground")).count() == 1);
        new Handler(Looper.getMainLooper()).post(view::onActivityResume);
        waitFor("camera open after disconnect", () -> opened(app));
        ImageReader again = Camera.Reader.built.get(Camera.Reader.built.size() - 1);
        assertEquals("showStatusBar(true)", service.calls.poll(5, TimeUnit.SECONDS));
        InstrumentationRegistry.getInstrumentation().runOnMainSync(view::onActivityDestroy);
        assertTrue(Camera.Reader.closed.contains(again));
        assertEquals("showStatusBar(true)", service.calls.poll(5, TimeUnit.SECONDS));

        // The media server restarted: script hears cameraError.
        app.sendBroadcast(new Intent("com.syletro.action.MEDIA_SERVER_RESTART"));
        // The broadcast reaches the script as a cameraError global event.
        waitFor("cameraError", () -> !events(instance, "cameraError").isEmpty());
    }

    @Test
    public void cameraViewFirstOpenWithNoCameraListedStaysClosedUntilResume() throws Exception {
        // Runs first (name order): the proxy is one per process, and this is its first open.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraView view = mount(new UniSDKInstance(activity()), "false");
        // With no camera listed, the mount leaves the camera closed; resume after a camera is
        // added opens it.
        assertFalse(opened(app));
        Camera.add(app);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(view::onActivityResume);
        waitFor("camera open on resume", () -> opened(app));
        InstrumentationRegistry.getInstrumentation().runOnMainSync(view::onActivityDestroy);
    }

    @Test
    public void cameraViewWithoutCameraPermissionAsksForItAndOpensPreviewOnceGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.add(app);
        Activity activity = activity();
        CameraView view = mount(new UniSDKInstance(activity), "true");
        // Without the permission, mounting asks the Activity for the camera and storage
        // permissions.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked));

        // The user grants; then the preview's surface comes: the camera opens.
        shadowOf(app).grantPermissions(asked);
        // Cleared so the wait needs the open that follows the grant.
        PreferencesUtils.putString(app, "cameraStatus", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            // The grant alone is followed by the surface becoming available at 160x120, as a
            // preview view would report it.
            view.onRequestPermissionsResult(view.REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            view.getHostView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 120);
        });
        waitFor("camera open", () -> opened(app));
        InstrumentationRegistry.getInstrumentation().runOnMainSync(view::onActivityDestroy);
    }

    @Test
    public void faceUtilFindsNoFaceAndBitmapUtilsZoomSaveAndEncode() throws Exception {
        // A null bitmap gives a result with no face.
        assertFalse(FaceUtil.detectFace(null).hasFace());
        // A blank bitmap has no face: confidence 0 and no image.
        FaceDetectRes none = FaceUtil.detectFace(Bitmap.createBitmap(120, 90, Bitmap.Config.RGB_565));
        assertFalse(none.hasFace());
        assertEquals(0f, none.getConfidence(), 0f);
        assertNull(none.getBase64Image());

        String dir = new File(folder.getRoot(), "face/new").getPath();
        // 400x300 scaled to a limit of 200 keeps the 4:3 ratio: 200x150, saved under the given
        // folder and name.
        String big = BitmapUtils.imageZoomAndSave(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 200, dir, "big.jpeg");
        assertEquals(new File(dir, "big.jpeg").getAbsolutePath(), big);
        Bitmap zoomed = BitmapFactory.decodeFile(big);
        assertEquals(200, zoomed.getWidth());
        assertEquals(150, zoomed.getHeight());
        // At 90x120 neither side exceeds 200, so the size is kept.
        Bitmap kept = BitmapFactory.decodeFile(BitmapUtils.imageZoomAndSave(Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888), 200, dir, "small.jpeg"));
        assertEquals(90, kept.getWidth());
        assertEquals(120, kept.getHeight());

        // The file's bytes in Base64 with NO_WRAP; a null path or a missing file gives null.
        assertEquals(Base64.encodeToString(Files.readAllBytes(new File(big).toPath()), Base64.NO_WRAP), BitmapUtils.imageFileToBase64(big));
        assertNull(BitmapUtils.imageFileToBase64(null));
        assertNull(BitmapUtils.imageFileToBase64(new File(dir, "missing.jpeg").getPath()));
    }

    @Test
    public void yuvToRgbReadsSemiPlanarChromaWithItsStrides() {
        // 4x2 frame, two chroma samples: red on the left half, blue on the right (full-range BT.601),
        // V and U interleaved as NV21 lays them out.
        byte[] y = {76, 76, 29, 29, 76, 76, 29, 29};
        // NV21 order V0 U0 V1 U1: left V=255, U=85 with Y=76 gives R=76+1.402*127≈254, G≈0,
        // B=76+1.772*(-43)≈0; right V=107, U=255 with Y=29 gives R≈0, G≈0, B=29+1.772*127≈254.
        byte[] vu = {(byte) 255, 85, 107, (byte) 255};
        // The U plane starts one byte in, so with pixel stride 2 both planes read alternate bytes
        // of the one interleaved row, and one chroma row serves both luma rows.
        Frame frame = new Frame(4, 2, Frame.plane(y, 4, 1), Frame.plane(Arrays.copyOfRange(vu, 1, 4), 4, 2), Frame.plane(vu, 4, 2));
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        new YuvToRgbConverter(RuntimeEnvironment.getApplication()).yuvToRgb(frame, bitmap);
        for (int x = 0; x < 4; x++) {
            for (int row = 0; row < 2; row++) {
                int pixel = bitmap.getPixel(x, row);
                int[] expected = x < 2 ? new int[]{254, 0, 0} : new int[]{0, 0, 254};
                // Splits the ARGB int into red, green and blue.
                int[] actual = {(pixel >> 16) & 0xff, (pixel >> 8) & 0xff, pixel & 0xff};
                for (int c = 0; c < 3; c++) {
                    // Allows 2 levels of rounding per channel.
                    assertTrue(x + "," + row + ": " + Arrays.toString(actual), Math.abs(expected[c] - actual[c]) <= 2);
                }
            }
        }
    }
}
