/*
 * Runs the SDK against two local servers: host.Platform answers the gateway query over HTTP, and
 * Cloud's broker on port 1883 stands in for the IoT cloud. test01 starts everything by signalling
 * network available. The SDK then queries the gateway, connects with client id S, registers,
 * subscribes and starts heartbeats. Later tests reuse that one connection, so the methods run in
 * name order and test13 destroys it last. Cloud.await keeps unmatched messages, so a test can
 * still find a message published during an earlier test.
 */
package com.quadedex.iot.sdk;

import static com.quadedex.iot.sdk.Cloud.S;
import static com.quadedex.iot.sdk.Cloud.T;
import static com.quadedex.iot.sdk.Cloud.log;
import static com.quadedex.iot.sdk.Cloud.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadedex.iot.device.entity.DeviceData;
import com.quadedex.iot.device.entity.EventData;
import com.quadedex.iot.mqtt.callback.DefaultMqttCallback;
import com.quadedex.iot.mqtt.client.MibpMqttClient;
import com.quadedex.iot.mqtt.configurations.MibpMqttConnectConfigure;
import com.quadedex.iot.sdk.configurations.MibpIotConnectConfigure;
import com.quadedex.iot.sdk.entity.DeviceDataPayload;
import com.quadedex.iot.sdk.request.PublishMessageRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Device;
import host.Platform;
import okhttp3.mockwebserver.MockResponse;

/** The SDK over the broker, connected once from the gateway query that network-available starts; the methods run in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MibpSdkTest {
    /**
     * Tag of the listener whose log lines several tests wait for.
     */
    private static final String LISTENER = "MqttMessageReceiveListener";
    private static Platform platform;
    private static Cloud cloud;

    @BeforeClass
    public static void servers() throws Exception {
        // Port 0 lets the OS pick any free port.
        platform = new Platform().start(0);
        // The gateway answer gives serial S, key K1, type T, product key P1 and moId M1. These
        // values reappear in the register payload and the first report.
        platform.answers.put("device/dateway/query", new MockResponse().setBody("{\"success\":true,\"data\":{\"gateWaySn\":\""
                + S + "\",\"gateWayKey\":\"K1\",\"gateWayType\":\"" + T + "\",\"productKey\":\"P1\",\"moId\":\"M1\"}}"));
        // Cloud's constructor starts the broker on 1883.
        cloud = new Cloud();
    }

    @AfterClass
    public static void stop() throws Exception {
        cloud.broker.stop();
        platform.stop();
    }

    @Test
    public void test01_gatewayAnswerConnectsRegistersSubscribesBeatsAndReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Android ID "a5" becomes the suffix of the gateway device's serial in the first
        // report.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a5");
        // Signalling network available is what starts the gateway query and the connection.
        Device.networkAvailable(app);
        cloud.awaitConnect();
        long connected = System.nanoTime();
        // Registration carries the key and product key taken from the gateway answer.
        JsonObject register = cloud.await(topic("register"), "DEV_REG").getAsJsonObject("payload");
        assertEquals("K1", register.get("key").getAsString());
        assertEquals("P1", register.get("productKey").getAsString());
        // Subscriptions are accepted in any order.
        cloud.awaitSubscribed(topic("register/response"), topic("get"), topic("request/response"), topic("set"));
        // The first realtime report describes the gateway device itself: devSn is the serial, "_",
        // then the Android ID, and devType is the moId.
        JsonObject device = cloud.await(topic("report"), "DEV_RT_REPORT").getAsJsonObject("payload").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(S + "_a5", device.get("devSn").getAsString());
        assertEquals("M1", device.get("devType").getAsString());
        List<String> points = new ArrayList<>();
        device.getAsJsonArray("points").forEach(point -> points.add(point.getAsJsonObject().get("name").getAsString()));
        // Point names must come in this order. Index 4 is supportUpdate, whose value is asserted
        // as 1.
        assertEquals(List.of("osName", "brand", "osVersion", "linkSdkVersion", "supportUpdate", "appVersionName", "appId"), points);
        assertEquals(1, device.getAsJsonArray("points").get(4).getAsJsonObject().get("value").getAsInt());
        JsonObject beat = cloud.await(topic("beat"), "DEV_BEAT");
        // The first heartbeat arrives more than 1.5 seconds after connecting.
        assertTrue(System.nanoTime() - connected > TimeUnit.MILLISECONDS.toNanos(1500));
        assertEquals(Build.MODEL, beat.getAsJsonObject("payload").getAsJsonObject("systemInfo").get("model").getAsString());
    }

    @Test
    public void test02_sharedTopicsOnlyForClusterGatewaysOfOtherNodeTypes() throws Exception {
        // the default topics of the settings the SDK connected with, cluster and node type changed in place
        Method topics = MibpSdk.class.getDeclaredMethod("getDefaultSubscribeTopicList");
        Field cluster = MibpIotConnectConfigure.class.getDeclaredField("gatewayCluster");
        Field nodeType = MibpIotConnectConfigure.class.getDeclaredField("nodeType");
        topics.setAccessible(true);
        cluster.setAccessible(true);
        nodeType.setAccessible(true);
        // The same instance the SDK connected with, so changing its fields in place changes the
        // topics the SDK computes.
        MibpIotConnectConfigure configure = MibpIotConnectConfigure.get();
        try {
            cluster.set(configure, true);
            // Index 3 is the set topic. A cluster gateway with node type 1 still gets the plain
            // topic.
            assertEquals(topic("set"), ((List<?>) topics.invoke(MibpSdk.getInstance())).get(3));
            nodeType.set(configure, 2);
            // A cluster gateway with node type 2 gets the topic behind the "$share/" + serial +
            // "/" group prefix.
            assertEquals("$share/" + S + "/" + topic("set"), ((List<?>) topics.invoke(MibpSdk.getInstance())).get(3));
            cluster.set(configure, false);
            // With cluster off, the plain topic returns regardless of node type.
            assertEquals(topic("set"), ((List<?>) topics.invoke(MibpSdk.getInstance())).get(3));
        } finally {
            // Restored to false and 1 so later tests see the settings they connected with.
            cluster.set(configure, false);
            nodeType.set(configure, 1);
        }
    }

    @Test
    public void test03_registerResponseLogsDoneOrFailed() throws Exception {
        // errCode 0 logs success; a non-zero errCode logs failure with its code and message.
        cloud.send(topic("register/response"), "DEV_REG_RES", 1, "{\"errCode\":0}");
        log("IotMessageReceiveHandler", "device register success");
        cloud.send(topic("register/response"), "DEV_REG_RES", 2, "{\"errCode\":9,\"errMsg\":\"bad key\"}");
        log("IotMessageReceiveHandler", "device register failed, errCode:9,errMsg:bad key");
    }

    @Test
    public void test04_controlAndScheduleAreAnswered() throws Exception {
        cloud.send(topic("set"), "DEV_CONTROL", 7, "{}");
        // Replies go to set/response plus the request's seqNo. assertResult also checks that
        // data.count is 1.
        assertResult(cloud.await(topic("set/response") + "/7", "DEV_CONTROL_RES"), 0);
        // seqNo 7 is reused. The first answer was already removed from Cloud's kept messages, so
        // the next await waits for the second answer.
        cloud.send(topic("set"), "DEV_CONTROL", 7, "{\"scheduleData\":{\"trigger\":{\"common\":[]}}}");
        assertResult(cloud.await(topic("set/response") + "/7", "DEV_CONTROL_RES"), 0);
        log(LISTENER, "received cloud schedule info");
    }

    @Test
    public void test05_configAndReportPeriodAreAnswered() throws Exception {
        // Both config and enable-report commands are answered with result 0 on their own seqNo.
        cloud.send(topic("set"), "DEV_CONFIG", 41, "{\"data\":[]}");
        assertResult(cloud.await(topic("set/response") + "/41", "DEV_CONFIG_RES"), 0);
        cloud.send(topic("set"), "DEV_ENABLE_REPORT", 42, "{}");
        assertResult(cloud.await(topic("set/response") + "/42", "DEV_ENABLE_REPORT_RES"), 0);
    }

    @Test
    public void test06_historyQueryAnswersEachDeviceOrTheParseError() throws Exception {
        // A valid history query answers each requested devSn with an empty points list.
        cloud.send(topic("get"), "DEV_GET_DATA", 51, "{\"data\":[{\"devSn\":\"A1\"}]}");
        JsonObject answer = cloud.await(topic("get/response") + "/51", "DEV_GET_DATA_RES").getAsJsonObject("payload");
        assertEquals(0, answer.get("result").getAsInt());
        assertEquals("[{\"devSn\":\"A1\",\"points\":[]}]", answer.get("data").toString());
        // An entry keyed "sn" instead of "devSn" fails parsing. The answer then has result -1,
        // errCode -1 and an errMsg starting with the parse-error prefix, and no data.
        cloud.send(topic("get"), "DEV_GET_DATA", 52, "{\"data\":[{\"sn\":\"A1\"}]}");
        answer = cloud.await(topic("get/response") + "/52", "DEV_GET_DATA_RES").getAsJsonObject("payload");
        assertEquals(-1, answer.get("result").getAsInt());
        assertEquals(-1, answer.get("errCode").getAsInt());
        assertTrue(answer.get("errMsg").getAsString().startsWith("解析异常:"));
        assertFalse(answer.has("data"));
    }

    @Test
    public void test07_otaQueryIsAnsweredAndModelDataQueryReachesTheHandler() throws Exception {
        // An OTA query is answered with an empty data list.
        cloud.send(topic("get"), "DEV_GET_OTA", 61, "{}");
        JsonObject answer = cloud.await(topic("get/response") + "/61", "DEV_GET_OTA_RES").getAsJsonObject("payload");
        assertEquals(0, answer.get("result").getAsInt());
        assertEquals("[]", answer.get("data").toString());
        // A model-data query gets no reply here; the listener logs its raw content.
        cloud.send(topic("get"), "DEV_GET_MODATA", 62, "{\"mo\":1}");
        log(LISTENER, "cloud require the modata,content:{\"mo\":1}");
    }

    @Test
    public void test08_syncTimeRequestAndResponse() throws Exception {
        // devSyncTime publishes a request. The response's data text is then logged by the
        // listener.
        MibpSdk.getInstance().devSyncTime();
        cloud.await(topic("request"), "DEV_SYNC_TIME");
        cloud.send(topic("request/response"), "DEV_SYNC_TIME_RES", 71, "{\"data\":\"2024-05-01 08:00:00\"}");
        log(LISTENER, "received cloud time info:2024-05-01 08:00:00");
    }

    @Test
    public void test09_unknownOperationsAndOtherTopicsReachTheHooksWithoutReply() throws Exception {
        // Subscribed so that messages on this topic reach the custom-topic hook.
        MibpSdk.getInstance().subscribe("cloud/custom/" + S, 1);
        cloud.awaitSubscribed("cloud/custom/" + S);
        // Unknown ops on set and get, and any message on other topics, reach the listener's hooks
        // without any reply.
        cloud.send(topic("set"), "DEV_FOO", 91, "{\"a\":1}");
        log(LISTENER, "receive customized set command");
        cloud.send(topic("get"), "DEV_BAR", 92, "{\"a\":2}");
        log(LISTENER, "receive customized cloud get request");
        cloud.send("cloud/custom/" + S, "DEV_BAZ", 93, "{\"a\":3}");
        log(LISTENER, "receive customized topic message,topic:cloud/custom/" + S);
        // Plain text is dropped, and the connection stays: the next command is answered at once.
        cloud.broker.connects.clear();
        cloud.broker.publish(topic("set"), "hello");
        cloud.send(topic("set"), "DEV_ENABLE_REPORT", 94, "{}");
        cloud.await(topic("set/response") + "/94", "DEV_ENABLE_REPORT_RES");
        // No new connect, so the bad message did not drop the connection.
        assertTrue(cloud.broker.connects.isEmpty());
        // Waits 200 ms and drains everything published so far. The next check needs no wait
        // because that drain already collected it.
        assertFalse(cloud.publishedUnder(topic("set/response") + "/91", 200));
        assertFalse(cloud.publishedUnder(topic("get/response") + "/92", 0));
    }

    @Test
    public void test10_reportsPublishAndSubscribeReachTheBroker() throws Exception {
        MibpSdk sdk = MibpSdk.getInstance();
        // Still connected after all the earlier tests.
        assertTrue(sdk.isConnected());
        DeviceData device = new DeviceData();
        device.setDevSn("D1");
        DeviceDataPayload<DeviceData> data = new DeviceDataPayload<>();
        data.setData(new DeviceData[]{device});
        sdk.reportDeviceRealtimeData(data);
        sdk.reportDevicePeriodData(data);
        DeviceDataPayload<EventData> events = new DeviceDataPayload<>();
        events.setData(new EventData[]{new Gson().fromJson("{\"devSn\":\"D1\"}", EventData.class)});
        sdk.reportDeviceEvent(events);
        // The three report kinds share the report topic and differ by op.
        for (String op : new String[]{"DEV_RT_REPORT", "DEV_TIMER_REPORT", "DEV_EVENT_REPORT"}) {
            assertEquals("D1", cloud.await(topic("report"), op).getAsJsonObject("payload").getAsJsonArray("data").get(0).getAsJsonObject().get("devSn").getAsString());
        }
        PublishMessageRequest request = new PublishMessageRequest();
        request.setTopic("cloud/up/" + S);
        request.setMessage("{\"op\":\"MINE\"}");
        sdk.publishMessage(request);
        // publishMessage sends the text unchanged to the given topic, which is why Cloud can parse
        // its op.
        cloud.await("cloud/up/" + S, "MINE");
        sdk.subscribe("cloud/q5", 5);
        sdk.subscribe("cloud/qnull", null);
        sdk.subscribe("cloud/q1", 1);
        cloud.awaitSubscribed("cloud/q5", "cloud/qnull", "cloud/q1");
        // Both QoS 5 and a null QoS are subscribed at 0, while 1 is kept as 1.
        assertEquals(Integer.valueOf(0), cloud.broker.qos.get("cloud/q5"));
        assertEquals(Integer.valueOf(0), cloud.broker.qos.get("cloud/qnull"));
        assertEquals(Integer.valueOf(1), cloud.broker.qos.get("cloud/q1"));
    }

    @Test
    public void test11_droppedConnectionReconnectsAfterTwoSecondsAndSubscribesAgain() throws Exception {
        MibpSdk.getInstance().subscribe("cloud/again/" + S, 1);
        cloud.awaitSubscribed("cloud/again/" + S);
        // Cleared so that awaitConnect sees only the reconnect.
        cloud.broker.connects.clear();
        long dropped = System.nanoTime();
        // The broker drops client S without the SDK asking.
        assertTrue(cloud.broker.server.disconnectClient(S));
        cloud.awaitConnect();
        // The reconnect comes after the SDK's delay, checked against 1.8 seconds to allow for
        // timing slack.
        assertTrue(System.nanoTime() - dropped > TimeUnit.MILLISECONDS.toNanos(1800));
        // The default topics and the custom subscription are all subscribed again.
        cloud.awaitSubscribed(topic("set"), topic("get"), topic("register/response"), topic("request/response"), "cloud/again/" + S);
        cloud.send(topic("set"), "DEV_CONFIG", 111, "{\"data\":[]}");
        cloud.await(topic("set/response") + "/111", "DEV_CONFIG_RES");
    }

    @Test
    public void test12_connectThatTheServerRefusesIsAFailure() throws Exception {
        int closed;
        // Binding port 0 and closing the socket yields a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        MibpMqttConnectConfigure configure = new MibpMqttConnectConfigure();
        configure.setServerUri("tcp://127.0.0.1:" + closed);
        configure.setGatewaySn("GW12");
        configure.setConnectTimeout(5);
        configure.setMaxInflight(10);
        MibpMqttClient client = new MibpMqttClient();
        client.configure(configure);
        Application app = RuntimeEnvironment.getApplication();
        // A refused connect returns false rather than throwing.
        assertFalse(client.connect(new DefaultMqttCallback(app), app, null));
    }

    @Test
    public void test13_destroyStopsTheBeatAndDisconnects() throws Exception {
        MibpSdk.getInstance().destroy();
        // Polls for up to 50 × 50 ms, which is 2.5 seconds, until disconnect, beat stop and broker
        // release have all happened.
        for (int i = 0; i < 50 && (MibpSdk.getInstance().isConnected() || beatRunning() || brokerHolds()); i++) {
            Thread.sleep(50);
        }
        assertFalse(MibpSdk.getInstance().isConnected());
        assertFalse(beatRunning());
        assertFalse(brokerHolds());
    }

    private static boolean brokerHolds() {
        // Asks the broker's server whether client S is still listed.
        return cloud.broker.server.listConnectedClients().stream().anyMatch(client -> client.getClientID().equals(S));
    }

    private static boolean beatRunning() {
        // The beat thread is found by its name prefix among all live threads.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("beat-thread"));
    }

    /**
     * Every answered command carries the given result and a data count of 1.
     */
    private static void assertResult(JsonObject reply, int result) {
        assertEquals(result, reply.getAsJsonObject("payload").get("result").getAsInt());
        assertEquals(1, reply.getAsJsonObject("payload").getAsJsonObject("data").get("count").getAsInt());
    }
}
