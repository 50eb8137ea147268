package com.quadedex.iot.sdk;

import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import host.Broker;

/** The IoT cloud's side for the SDK tests: the broker on the settings file's port, topics of gateway T/S. */
public class Cloud {
    public static final String T = "PAD", S = "GW01";
    public final Broker broker;
    private final List<Broker.Message> seen = new ArrayList<>();

    public Cloud() throws Exception {
        broker = new Broker().start(1883);
    }

    public static String topic(String kind) {
        return "hbt/iot/mbms/" + kind + "/" + T + "/" + S;
    }

    public void send(String topic, String op, int seqNo, String payload) {
        broker.publish(topic, "{\"op\":\"" + op + "\",\"seqNo\":" + seqNo + ",\"traceId\":\"1\",\"payload\":" + payload + "}");
    }

    /** The next message the device published on the topic with the op, as JSON; others are kept for later calls. */
    public JsonObject await(String topic, String op) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        for (int i = 0; ; i++) {
            while (i >= seen.size()) {
                Broker.Message message = broker.published.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (message == null) {
                    fail("no " + op + " on " + topic);
                }
                seen.add(message);
            }
            JsonObject body = JsonParser.parseString(seen.get(i).payload).getAsJsonObject();
            if (seen.get(i).topic.equals(topic) && body.get("op").getAsString().equals(op)) {
                seen.remove(i);
                return body;
            }
        }
    }

    /** Waits for the device (client id S) to connect. */
    public void awaitConnect() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        String client;
        do {
            client = broker.connects.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (client == null) {
                fail(S + " did not connect");
            }
        } while (!client.equals(S));
    }

    /** Waits until the device subscribed to every topic given, in any order. */
    public void awaitSubscribed(String... topics) throws InterruptedException {
        Set<String> missing = new HashSet<>(Arrays.asList(topics));
        long end = System.currentTimeMillis() + 8000;
        while (!missing.isEmpty()) {
            String topic = broker.subscribed.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (topic == null) {
                fail("not subscribed: " + missing);
            }
            missing.remove(topic);
        }
    }

    /** Whether the device published anything on a topic starting with the prefix, waiting the given time. */
    public boolean publishedUnder(String prefix, long millis) throws InterruptedException {
        Thread.sleep(millis);
        broker.published.drainTo(seen);
        return seen.stream().anyMatch(message -> message.topic.startsWith(prefix));
    }

    /** Waits for a log line of the tag that contains the text and returns it. */
    public static String log(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        fail("no log " + tag + ": " + text);
        return null;
    }
}
