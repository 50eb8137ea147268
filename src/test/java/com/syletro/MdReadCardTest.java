package com.syletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syletro.mdreadcard.event.SwipeCardEvent;
import com.syletro.mdreadcard.service.MonitorSwipeCardService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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
 * The card reader on its serial port, a FIFO here. Each application adds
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
            // A chunk that ends with the marker gives no card and the reader goes on; bytes before a marker are skipped.
            write(port, "FE08030400");
            Thread.sleep(300);
            write(port, "00FE08030400EFBEADDEAB");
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
    public void readerReleaseAndRepeatedFailedOpensLeaveNoQueueThreadRunning() throws Exception {
        ShadowBuild.setModel("D3");
        MdReadCard reader = MdReadCard.getInstance();
        reader.release();
        reader.setPort(new File(ports, "none").getPath()).init();
        reader.init();
        assertEquals(1, waitForThreads("MdReadCard$DispQueueThread", 1));
        reader.release();
        assertEquals(0, waitForThreads("MdReadCard$DispQueueThread", 0));
    }

    @Test
    public void serviceFrameReachesReaderListeners() throws Exception {
        String path = fifo("ttyS1");
        try (RandomAccessFile port = new RandomAccessFile(path, "rw")) {
            MdReadCard.getInstance().setPort(path);
            MonitorSwipeCardService[] service = new MonitorSwipeCardService[1];
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> service[0] = Robolectric.setupService(MonitorSwipeCardService.class));
            write(port, "FE0803040021436587AB");
            assertEquals("2271560481", postedCard());
            // The listener is added once per application: each card posts once per test run so far.
            Thread.sleep(300);
            platform.requests.clear();
            write(port, "FE08030400");
            Thread.sleep(300);
            write(port, "00FE0803040065872143AB");
            assertEquals("1126270821", postedCard());

            // The service is destroyed while its worker handles a frame: the worker ends.
            Destroyer destroyer = new Destroyer(service[0]);
            EventBus.getDefault().register(destroyer);
            write(port, "FE0803040021436587AB");
            for (int i = 0; i < 100 && destroyer.worker == null; i++) {
                Thread.sleep(50);
            }
            destroyer.worker.join(2000);
            assertFalse(destroyer.worker.isAlive());
            EventBus.getDefault().unregister(destroyer);
        }
    }

    /** Destroys the service on the thread that posts the card, as a destroy that comes while the worker is at that frame. */
    public static class Destroyer {
        private final MonitorSwipeCardService service;
        volatile Thread worker;

        Destroyer(MonitorSwipeCardService service) {
            this.service = service;
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onCard(SwipeCardEvent event) {
            worker = Thread.currentThread();
            service.onDestroy();
        }
    }

    /** How many threads of the class are alive, once it is the expected count or 2 s have passed. */
    private static int waitForThreads(String type, int expected) throws InterruptedException {
        long count = -1;
        for (int i = 0; i < 40 && count != expected; i++) {
            Thread.sleep(50);
            count = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith(type)).count();
        }
        return (int) count;
    }
}
