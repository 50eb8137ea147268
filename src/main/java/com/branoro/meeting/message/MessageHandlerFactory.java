/*
 * Routes a MessageType to one shared handler instance and passes it the full message JSON. The
 * handler instances are registered in a static map when the class loads.
 */
package com.branoro.meeting.message;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Map;

public class MessageHandlerFactory {

    /**
     * Filled once in the static block. downLoadNewVersion has no entry, so a message of that type
     * only reaches the log-and-return path.
     */
    private static Map<MessageType,AbstractMessageHandler> map = new HashMap<>();

    static {
        map.put(MessageType.meetingPadOpen,new PadOpenHandler());
        map.put(MessageType.meetingDoorOpen,new DoorOpenHandler());
        map.put(MessageType.appReopen,new AppReopenHandler());
        map.put(MessageType.installApk,new InstallAppHandler());
        map.put(MessageType.padReboot,new RebootPadHandler());
    }

    public static void handle(MessageType messageType,String msgJson) {

        AbstractMessageHandler abstractMessageHandler = map.get(messageType);
        if(abstractMessageHandler == null) {
            XLog.d("没有匹配的操作");
            return;
        }
        abstractMessageHandler.handle(msgJson);
    }

}
