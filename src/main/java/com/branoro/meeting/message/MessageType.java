/*
 * Enumerates the remote commands, pairing each with the wire code carried in a message's type
 * field and a description.
 */
package com.branoro.meeting.message;

import android.os.Build;

import java.util.Arrays;
import java.util.Optional;

public enum MessageType {

    meetingPadOpen("meetingPadOpen","会议室水牌的开/关"),

    /**
     * The wire code differs from the constant name here, so type openDoor resolves to
     * meetingDoorOpen.
     */
    meetingDoorOpen("openDoor","会议室门禁开/关"),
    appReopen("appReopen","应用重新打开"),

    downLoadNewVersion("downLoadNewVersion","下载新版本"),

    installApk("installApk","安装apk"),

    padReboot("padReboot","水牌重启");

    private String type;

    private String description;

    MessageType(String type,String description) {
        this.type = type;
        this.description = description;
    }

    public String getType(){
        return this.type;
    }


    /**
     * Matches on the wire code, not the enum name, and returns the first match or null for an
     * unknown code. Below API 24 (Android N), where streams are unavailable, it always returns
     * null, so the caller drops every message.
     */
    public static MessageType getByCode(String messageTypeCode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Optional<MessageType> messageTypeOptional = Arrays.stream(MessageType.values()).filter(messageType -> messageType.getType().equals(messageTypeCode)
            ).findFirst();
            return messageTypeOptional.orElse(null);
        }
        return null;
    }




}
