/*
 * Holds shared constants: the local face-image directory and file name, and the string keys under
 * which the base URL, language, device id, default meeting room and default meeting list are
 * stored.
 */
package com.branoro.meeting;

public class MeetingApplicationCont {

    public static final String DATA_DIR_PATH = "/sdcard/meeting/face";

    //存储到本地的文件名
    public static final String VISITOR_FACE_LOCAL_FILE_NAME = "applyUserFace.jpeg";

    //baseUrl\language\deviceId key
    public static final String BASE_URL_KEY = "baseUrl";
    public static final String LANGUAGE_KEY = "language";
    public static final String DEVICE_ID_KEY = "deviceId";

    //默认会议室信息的key
    public static final String MEETING_ROOM_INFO_KEY = "defaultMeetingRoom";

    //默认会议信息的key
    public static final String MEETING_INFO_LIST_KEY = "defaultMeetingList";



}
