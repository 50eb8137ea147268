/*
 * Stand-in for everything around the terminal app: Robolectric is the Android host, and this class
 * plays the device (model D3, ANDROID_ID, system service, card reader port, root shell, storage),
 * the platform and the IoT cloud on loopback, and the uni-app runtime. It starts the app from its
 * manifest, then reads host events from standard input, one a line, until end of input or "quit"
 * (see README). Run it with ./run; it is started through JUnitCore so that Robolectric sets up
 * the sandbox.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.quadedex.iot.update.services.UpdateService;
import com.syletro.MdReadCard;
import com.syletro.mdreadcard.service.MonitorSwipeCardService;
import com.taobao.weex.bridge.JSCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.application.DCloudApplication;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Camera.Reader.class)
public class Host {
    static final int PLATFORM_PORT = 18080;
    static final int BROKER_PORT = 1883;
    static final String ANDROID_ID = "8f2c4e6a1b3d5f70";
    /** What the platform answers to the gateway query: the device's MQTT gateway identity. */
    static final String GATEWAY = "{\"success\":true,\"data\":{\"gateWaySn\":\"GW-" + ANDROID_ID
            + "\",\"gateWayKey\":\"key-1\",\"gateWayType\":\"meetingPad\",\"productKey\":\"pk-1\",\"moId\":\"mo-1\"}}";

    private static Platform platform;
    private static Broker broker;
    private final Map<String, Class<?>> services = new HashMap<>();
    private final Map<String, UniModule> modules = new HashMap<>();
    private Application app;
    private Activity activity;
    private UniSDKInstance instance;
    private UniComponent<?> camera;
    private File port;
    private FileOutputStream serial;
    private int toasts;
    private ShadowActivity.PermissionsRequest permissions;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println("[host] " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The platform and the cloud are up before the app starts: its URLs are read at start. */
    @BeforeClass
    public static void servers() throws Exception {
        ShadowLog.stream = System.out;
        platform = new Platform().start(PLATFORM_PORT);
        platform.answers.put("device/dateway/query", new MockResponse().setBody(GATEWAY));
        // A newer version to install: the apk file and the update-check answer that points at it.
        byte[] apk = "meeting-terminal 1.0.48 (stand-in apk)".getBytes(StandardCharsets.UTF_8);
        platform.files.put("/files/meeting.apk", apk);
        platform.answers.put("ota/check", new MockResponse().setBody("{\"resultCode\":0,\"data\":{"
                + "\"externalVersion\":\"1.0.48\",\"internalVersion\":\"48\",\"msg\":\"new version\","
                + "\"fileUrl\":\"http://127.0.0.1:" + PLATFORM_PORT + "/files/meeting.apk\",\"isUpgrade\":\"1\","
                + "\"fileSize\":\"" + apk.length + "\",\"fileMd5\":\""
                + Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(apk)) + "\"}}"));
        broker = new Broker().start(BROKER_PORT);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        playDevice();
        printAlarmOnExit();
        Device.networkAvailable(app);
        services.put("UpdateService", UpdateService.class);
        services.put("MonitorSwipeCardService", MonitorSwipeCardService.class);
        // Input is read on its own thread, so that what the app asks of Android is served while no line comes.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String read;
                while ((read = in.readLine()) != null) {
                    lines.add(read);
                }
            } catch (Exception e) {
                System.out.println("[host] standard input: " + e);
            }
            lines.add("quit");
        }, "host-input");
        reader.setDaemon(true);
        reader.start();
        System.out.println("[host] ready: type host events, one a line (quit ends)");
        String line;
        while (!(line = next(lines)).trim().equals("quit")) {
            try {
                event(line.trim());
            } catch (Exception e) {
                System.out.println("[host] " + line + ": " + e);
            }
            report();
        }
        broker.stop();
        platform.stop();
    }

    /** The next input line; what the app asks of Android is served a few times a second until it comes. */
    private String next(BlockingQueue<String> lines) throws InterruptedException {
        String line;
        while ((line = lines.poll(200, TimeUnit.MILLISECONDS)) == null) {
            report();
        }
        return line;
    }

    /** The device before the app goes on: model, id, storage, system service, card reader port, permissions. */
    private void playDevice() throws Exception {
        ShadowBuild.setModel("D3");
        Device.androidId(app, ANDROID_ID);
        Device.mountStorage();
        Device.bindSystemService(app, new DeviceService());
        Camera.add(app);
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("meeting-room", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -45, 2412),
                ShadowScanResult.newInstance("guest", "66:77:88:99:aa:bb", "[ESS]", -70, 5180)));
        // Free space where the app downloads apks (Aria checks it).
        for (String dir : new String[]{"xupdate", "xupdate/unknown_version"}) {
            ShadowStatFs.registerStats("/sdcard/Android/data/com.branoro.meeting_terminal/cache/" + dir, 1 << 20, 1 << 20, 1 << 20);
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        port = new File(Files.createTempDirectory("card-reader").toFile(), "ttyS0");
        new ProcessBuilder("mkfifo", port.getPath()).inheritIO().start().waitFor();
        // The reader found no port at start (no /dev/ttyS0 here); it is opened again on the FIFO.
        MdReadCard.getInstance().setPort(port.getPath()).init();
        tailRootShell(new File(System.getenv().getOrDefault("SU_LOG", "su.log")));
    }

    private void event(String line) throws Exception {
        String[] word = line.split("\\s+", 3);
        switch (word[0]) {
            case "":
                return;
            case "ws":
                for (int i = 0; i < 100 && platform.deviceSocket == null; i++) {
                    Thread.sleep(100);
                }
                if (!platform.send(line.substring(3).trim())) {
                    System.out.println("[host] the device has no websocket open");
                }
                break;
            case "mqtt":
                // A message reaches the device once it has subscribed to the topic.
                for (int i = 0; i < 100 && broker.subscribed.stream().noneMatch(t -> t.endsWith(word[1])); i++) {
                    Thread.sleep(100);
                }
                broker.publish(word[1], word[2]);
                break;
            case "serial":
                if (serial == null) {
                    serial = new FileOutputStream(port);
                }
                serial.write(hex(word[1]));
                serial.flush();
                break;
            case "broadcast":
                Intent intent = new Intent(word[1]);
                for (String extra : line.split("\\s+")) {
                    String[] pair = extra.split("=", 2);
                    if (pair.length == 2) {
                        if (pair[1].matches("-?\\d+")) {
                            intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                        } else {
                            intent.putExtra(pair[0], pair[1]);
                        }
                    }
                }
                app.sendBroadcast(intent);
                break;
            case "start":
                start(new Intent(app, services.get(word[1])));
                break;
            case "call":
                call(word[1], line.split("\\s+"));
                break;
            case "mount":
                mount(line.split("\\s+"));
                break;
            case "frame":
                int score = Integer.parseInt(word[2]);
                // A score of 0 is a frame without a face.
                Camera.deliver(Camera.Frame.of(BitmapFactory.decodeFile(word[1])),
                        score > 0 ? Camera.faces(score) : Camera.faces());
                break;
            case "permissions":
                answerPermissions("grant".equals(word[1]));
                break;
            case "pause":
                onMain(() -> camera.onActivityPause());
                break;
            case "resume":
                onMain(() -> camera.onActivityResume());
                break;
            case "destroy":
                onMain(() -> camera.onActivityDestroy());
                break;
            case "wait":
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(word[1]) * 1000);
                for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                    Thread.sleep(Math.min(200, left));
                    report();
                }
                break;
            default:
                System.out.println("[host] unknown event: " + line);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The OS starts a service: create, then onStartCommand, on the main thread. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        onMain(() -> Robolectric.buildService((Class<android.app.Service>) classOf(intent), intent)
                .create().startCommand(0, 1));
    }

    /** uni-app script calls a @UniJSMethod of a module; a JSCallback argument prints what it gets. */
    private void call(String name, String[] words) throws Exception {
        UniModule module = modules.get(name);
        if (module == null) {
            Class<?> type = plugin("module", name);
            if (type == null) {
                return;
            }
            module = (UniModule) type.getConstructor().newInstance();
            module.mUniSDKInstance = instance();
            modules.put(name, module);
        }
        List<String> args = Arrays.asList(words).subList(3, words.length);
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(words[2]) || !method.isAnnotationPresent(UniJSMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == JSCallback.class) {
                    values[i] = (JSCallback) data -> System.out.println("[uni-app] " + name + "." + words[2] + " callback: " + data);
                } else if (next < args.size()) {
                    String arg = args.get(next++);
                    values[i] = types[i] == boolean.class || types[i] == Boolean.class ? Boolean.valueOf(arg)
                            : "null".equals(arg) ? null : arg;
                }
            }
            UniModule target = module;
            Runnable invoke = () -> {
                try {
                    Object result = method.invoke(target, values);
                    if (method.getReturnType() != void.class) {
                        // script gets the value as JSON
                        System.out.println("[uni-app] " + name + "." + words[2] + " returned: "
                                + (result instanceof String ? result : JSON.toJSONString(result)));
                    }
                } catch (Exception e) {
                    System.out.println("[uni-app] " + name + "." + words[2] + " threw: " + e.getCause());
                }
            };
            if (method.getAnnotation(UniJSMethod.class).uiThread()) {
                onMain(invoke);
            } else {
                Thread thread = new Thread(invoke, "uni-js");
                thread.start();
                thread.join(3000);
            }
            return;
        }
        System.out.println("[uni-app] no method " + name + "." + words[2]);
    }

    /** uni-app mounts a component (the camera) with the given attributes. */
    private void mount(String[] words) throws Exception {
        Class<?> type = plugin("component", words[1]);
        if (type == null) {
            return;
        }
        Map<String, Object> attrs = new HashMap<>();
        for (String word : Arrays.asList(words).subList(2, words.length)) {
            String[] pair = word.split("=", 2);
            attrs.put(pair[0], pair.length == 2 ? pair[1] : "");
        }
        camera = (UniComponent<?>) type.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(instance(), null, new AbsComponentData(attrs));
        onMain(() -> camera.getHostView());
    }

    /** The class that the app registers under that name in its dcloud_uniplugins.json; a name it does not hold is printed. */
    private Class<?> plugin(String type, String name) throws ClassNotFoundException {
        String className = ((DCloudApplication) app).getPluginClass(type, name);
        if (className == null) {
            System.out.println("[uni-app] no " + type + " registered as " + name);
            return null;
        }
        return Class.forName(className);
    }

    /** The OS grants or denies the last permission request; uni-app hands the result to the instance's modules and component. */
    private void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            System.out.println("[android] no permission request to answer");
            return;
        }
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(asked);
        } else {
            shadowOf(app).denyPermissions(asked);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        onMain(() -> {
            // The answer goes back to the Activity, which can then ask again.
            shadowOf(activity).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(asked), Activity.RESULT_OK, answer);
            modules.values().forEach(module -> module.onRequestPermissionsResult(request.requestCode, asked, results));
            if (camera != null) {
                camera.onRequestPermissionsResult(request.requestCode, asked, results);
            }
        });
    }

    private UniSDKInstance instance() {
        if (instance == null) {
            onMain(() -> activity = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get());
            instance = new UniSDKInstance(activity);
        }
        return instance;
    }

    /** Prints and serves what Android saw since the last report: activity and service starts, toasts, permission requests. */
    private void report() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("[android] start activity " + intent);
        }
        Intent last = null;
        if (shadowOf(app).peekNextStartedService() != null) {
            // The app starts a service right after it binds it: both are read in one round.
            Thread.sleep(50);
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A bind and a start with the same Intent are recorded twice: the service starts once.
            if (intent != last && intent.getComponent() != null && services.containsValue(classOf(intent))) {
                last = intent;
                System.out.println("[android] start service " + intent);
                start(intent);
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("[android] toast " + ShadowToast.getTextOfLatestToast());
        }
        if (activity != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != permissions) {
                System.out.println("[android] permission request " + Arrays.toString(request.requestedPermissions));
                permissions = request;
            }
        }
    }

    private Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** When the app ends its own process to restart, the alarm it set is printed first. */
    @SuppressWarnings("removal")
    private void printAlarmOnExit() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
                if (alarm != null) {
                    ShadowPendingIntent pending = shadowOf(alarm.operation);
                    System.out.println("[android] app exits (" + status + "), alarm at +"
                            + (alarm.getTriggerAtMs() - System.currentTimeMillis()) + " ms starts "
                            + pending.getSavedIntent() + " extras " + pending.getSavedIntent().getExtras());
                }
            }
        });
    }

    /** Prints each line the app writes to the root shell stand-in. */
    private void tailRootShell(File log) {
        Thread thread = new Thread(() -> {
            long read = log.length();
            while (true) {
                try {
                    Thread.sleep(100);
                    if (log.length() > read) {
                        try (RandomAccessFile file = new RandomAccessFile(log, "r")) {
                            file.seek(read);
                            String text;
                            while ((text = file.readLine()) != null) {
                                System.out.println("[root shell] " + text);
                            }
                            read = file.getFilePointer();
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }, "root-shell-log");
        thread.setDaemon(true);
        thread.start();
    }

    private static void onMain(Runnable runnable) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(runnable);
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
