/*
 * Keeps one WebSocket open to an address made of the configured WS path plus this device's code,
 * and hands the content of each incoming JSON message to WebsocketMessageHandler. The listener
 * built in connect drives the rest. onOpen starts a periodic ping, and onClosed stops it and
 * closes. onFailure does the same and then reopens after five seconds with that same listener, so
 * failures retry repeatedly while a clean close does not.
 */
package com.branoro.meeting;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.branoro.meeting.message.BaseWebsocketMessage;
import com.branoro.meeting.message.WebsocketMessageHandler;
import com.branoro.meeting.util.DeviceCodeUtil;
import com.branoro.plugin_util.ApiPath;
import com.quadedex.iot.tools.thread.NamedThreadFactory;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebsocketService {
    private final static OkHttpClient client = new OkHttpClient();

    private final static Gson gson = new Gson();

    private WebSocketListener listener;
    //重连间隔
    private final static long RECONNECT_INTERVAL = 5L;

    private WebSocket webSocket;

    ScheduledThreadPoolExecutor websocketExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("websocket-thread"));

    /**
     * Holds only the latest ping task; each onOpen overwrites it.
     */
    private static ScheduledFuture scheduledFuture;

    public static WebsocketService Instance = new WebsocketService();

    private WebsocketService(){

    }

    public void connect(){
        String url = ApiPath.getWsPath() + DeviceCodeUtil.get();
        XLog.d("WebsocketService connect Url:%s", url);

        Request request = new Request.Builder().url(url).build();
        listener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                XLog.d("WebSocket connection opened");
                // First ping after 2 s, then every 30 s, sent on the socket given to this callback
                // rather than on the field.
                scheduledFuture = websocketExecutor.scheduleAtFixedRate(() -> {
                    webSocket.send(WebsocketPingMessage.pingMessage);
                }, 2, 30, TimeUnit.SECONDS);

            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    BaseWebsocketMessage baseWebsocketMessage = gson.fromJson(text, BaseWebsocketMessage.class);
                    // Messages that parse to null, such as an empty string, or that carry no
                    // content are dropped without logging.
                    if(baseWebsocketMessage == null || baseWebsocketMessage.getContent() == null) return;

                    XLog.d("onMessage:%s", text);
                    WebsocketMessageHandler.handler(baseWebsocketMessage.getContent());

                } catch (Exception e) {
                    // Parse or handler errors are logged here instead of propagating out of the
                    // listener call.
                    XLog.e(e);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                XLog.d("WebSocket connection onClosed");
                //释放定时器
                release();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                XLog.e(t);
                //释放定时器
                release();
                //重连
                reconnect();
            }
        };
        webSocket = client.newWebSocket(request, listener);
    }

    private void release(){
        try{

            if (scheduledFuture != null){
                scheduledFuture.cancel(true);
            }
            webSocket.close(1000, "Closing WebSocket connection");

        }catch (Exception e){
            // Errors are swallowed here so that onFailure still goes on to reconnect.
            XLog.e("release websocket error:%s", e.getMessage());
        }
    }

    private void reconnect(){

        try {
            // The address is rebuilt, so a changed WS path or device code applies to the new
            // socket.
            String url = ApiPath.getWsPath() + DeviceCodeUtil.get();
            XLog.d("WebsocketService reconnect");
            // Blocks the thread that delivered onFailure for 5 × 1000 = 5000 ms before opening the
            // next socket.
            Thread.sleep(RECONNECT_INTERVAL * 1000);

            webSocket = client.newWebSocket(new Request.Builder().url(url).build(), listener);
        } catch (InterruptedException e) {
            // If interrupted during the wait, no new socket is opened and retries stop.
            XLog.e(e);
        }
    }

}
