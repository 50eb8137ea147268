/*
 * Stand-in for the platform's servers: the HTTP API (heartbeat, gateway query, swipe-card,
 * update-process, update check, apk files) and the websocket, served on loopback by OkHttp's
 * MockWebServer. It prints every request and frame it gets; the answers are the ones its user
 * (the host or a test) sets.
 */
package host;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Platform extends Dispatcher {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    public final MockWebServer server = new MockWebServer();
    /** Answers by a part of the path; the first key the path contains wins. */
    public final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /** Files served with Range support, by a part of the path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    /** Frames the device sent on its websocket. */
    public final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    /** Websocket paths the device opened. */
    public final BlockingQueue<String> sockets = new LinkedBlockingQueue<>();
    public volatile WebSocket deviceSocket;

    /** Starts on loopback at the port (0: any) and points the app's ApiPath setting here. */
    public Platform start(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        System.setProperty("meeting.platform", "127.0.0.1:" + server.getPort());
        return this;
    }

    /** Sends a frame from the platform to the device's open websocket. */
    public boolean send(String frame) {
        WebSocket socket = deviceSocket;
        return socket != null && socket.send(frame);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            System.out.println("[platform] websocket " + path);
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    deviceSocket = webSocket;
                    sockets.add(path);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    System.out.println("[platform] websocket frame from device: " + text);
                    frames.add(text);
                }
            });
        }
        String body = request.getBody().readUtf8();
        System.out.println("[platform] " + request.getMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        request.getBody().writeUtf8(body);
        requests.add(request);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            if (path.contains(file.getKey())) {
                return serve(file.getValue(), request.getHeader("Range"));
            }
        }
        for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
            if (path.contains(answer.getKey())) {
                return answer.getValue();
            }
        }
        if (path.contains("/files/")) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setBody("{\"success\":true}");
    }

    private static MockResponse serve(byte[] content, String range) {
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        int from = matcher != null && matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
        if (from < 0) {
            return new MockResponse().setBody(new Buffer().write(content));
        }
        return new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length)
                .setBody(new Buffer().write(content, from, content.length - from));
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}
