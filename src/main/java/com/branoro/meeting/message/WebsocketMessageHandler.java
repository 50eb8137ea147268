/*
 * Entry point for incoming socket text. It reads only the type field, resolves it to a MessageType
 * and forwards the untouched raw message. Each handler then reparses the same JSON into its own
 * message class.
 */
package com.branoro.meeting.message;

import com.alibaba.fastjson.JSON;
import com.elvishew.xlog.XLog;
import com.branoro.meeting.util.StringUtils;

public class WebsocketMessageHandler {

    public static void handler(String msg) {
        // Empty text or a missing type is dropped silently; only an unknown type is logged.
        if (StringUtils.isEmpty(msg)) {
            return;
        }

        WebsocketMessage websocketMessage = JSON.parseObject(msg, WebsocketMessage.class);

        String type = websocketMessage.getType();
        if (StringUtils.isEmpty(type)) {
            return;
        }

        MessageType messageType = MessageType.getByCode(type);
        if (messageType == null) {
            XLog.d("messageType error:%s", type);
            return;
        }
        MessageHandlerFactory.handle(messageType, msg);
    }
}
