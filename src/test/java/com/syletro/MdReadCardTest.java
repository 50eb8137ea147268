package com.syletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syletro.mdreadcard.service.MonitorSwipeCardService;

import androidx.test.platform.app.InstrumentationRegistry;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import host.Device;
import host.Platform;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The card reader on its serial port, a FIFO here (jobs 8, 9 of issue 4). Each application adds
 * the swipe-card listener to the one MdReadCard again, so the reader's own test runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MdReadCardTest {
    private static Platform platform;
    private static File ports;
    private Application app;

    @BeforeClass
    public static void platform() throws Exception {
        platform = new Platform().start(0);
        ports = Files.createTempDirectory("ports").toFile();
    }

    @AfterClass
    public static void stop() throws Exception {
        platform.stop();
        for (File port : ports.listFiles()) {
            port.delete();
        }
        ports.delete();
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        Device.androidId(app, "w4card");
    }

    private static String fifo(String name) throws Exception {
        File port = new File(ports, name);
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        return port.getPath();
    }

    private static void write(RandomAccessFile port, String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        port.write(bytes);
    }

    /** The card of the next swipe-card post. */
    private static String postedCard() throws Exception {
        RecordedRequest request = platform.requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request.getPath().endsWith("/api/apps-witpark-application/meeting/pad/swipe-card"));
        JSONObject body = JSON.parseObject(request.getBody().readUtf8());
        assertEquals("w4card", body.getString("deviceId"));
        return body.getString("card");
    }

    @Test
    public void readerOnD3PostsCardOfFrame() throws Exception {
        String path = fifo("ttyS0");
        // Read-write, so opening does not wait for a reader and the bytes wait in the FIFO.
        try (RandomAccessFile port = new RandomAccessFile(path, "rw")) {
            write(port, "FE0803040078563412AB");
            // The application's start already ran init on this model; another model opens nothing:
            // the frame stays in the FIFO unread.
            MdReadCard.getInstance().setPort(path).init();
            assertNull(platform.requests.poll(1, TimeUnit.SECONDS));
            FileInputStream unread = new FileInputStream(port.getFD());
            assertEquals(10, unread.available());
            assertEquals(10, unread.read(new byte[16]));

            ShadowBuild.setModel("D3");
            MdReadCard.getInstance().init();
            write(port, "FE0803040078563412AB");
            assertEquals("0305419896", postedCard());
            write(port, "FE02E2E0AB");
            Thread.sleep(300);
            write(port, "FE08030400EFBEADDEAB");
            assertEquals("3735928559", postedCard());
        }
        File[] traces = new File(app.getExternalFilesDir(null), "logs/MdCard").listFiles();
        assertNotNull(traces);
        StringBuilder trace = new StringBuilder();
        for (File file : traces) {
            trace.append(new String(Files.readAllBytes(file.toPath())));
        }
        assertTrue(trace.toString().contains("decodeCardNo:0305419896"));
    }

    @Test
    public void serviceFrameReachesReaderListeners() throws Exception {
        String path = fifo("ttyS1");
        try (RandomAccessFile port = new RandomAccessFile(path, "rw")) {
            MdReadCard.getInstance().setPort(path);
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> Robolectric.setupService(MonitorSwipeCardService.class));
            write(port, "FE0803040021436587AB");
            assertEquals("2271560481", postedCard());
        }
    }
}
