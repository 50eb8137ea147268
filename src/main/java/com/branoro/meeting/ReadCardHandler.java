/*
 * Reports a swiped card to the server: each non-empty card number is posted as JSON, together with
 * this device's id, to the swipe-card URL. The call is synchronous and the reply is discarded.
 */
package com.branoro.meeting;

import com.alibaba.fastjson.JSON;
import com.elvishew.xlog.XLog;
import com.branoro.meeting.util.DeviceCodeUtil;
import com.branoro.meeting.util.StringUtils;
import com.branoro.plugin_util.ApiPath;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ReadCardHandler {
    private static final String url = ApiPath.getSwipeCard();
    public static void handle(String cardNumber) {
        XLog.d("ReadCardHandler:%s", cardNumber);
        // Null or empty card numbers are dropped before any client or request is built.
        if(StringUtils.isEmpty(cardNumber)) {
            return;
        }

        OkHttpClient client = new OkHttpClient();
        MediaType type = MediaType.parse("application/json; charset=utf-8");

        SwipeCardReq req = new SwipeCardReq();
        req.setCard(cardNumber);
        req.setDeviceId(DeviceCodeUtil.get());
        RequestBody body = RequestBody.create(type, JSON.toJSONString(req));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            // The request runs on the caller's thread, so the caller blocks until the server
            // answers or the call fails.
            client.newCall(request).execute().close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
