/*
 * Shared constants: the local folder and file name for a saved visitor face, plus the key names
 * for language, meeting list, meeting room, device id and base URL values.
 */
package io.dcloud.mideaplugin;

public class MeetingApplicationCont {

    public static final String DATA_DIR_PATH = "/sdcard/meeting/face";
    // 访客人脸存放本地的文件名称
    public static final String VISITOR_FACE_LOCAL_FILE_NAME = "applyUserFace.jpeg";
    public static final String LANGUAGE_KEY = "language";
    public static final String MEETING_INFO_LIST_KEY = "defaultMeetingList";
    public static final String MEETING_ROOM_INFO_KEY = "defaultMeetingRoom";

    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String BASE_URL_KEY = "baseUrl";

}
