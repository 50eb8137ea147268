/*
 * Model of the version-check reply. Fields are mapped by name, except upgrade, which comes from
 * the JSON key isUpgrade.
 */
package com.quadedex.iot.update.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 版本检查接口返回，resultCode为0时成功
 */
public class Response {
    /**
     * As a primitive it stays 0 when the key is missing, so a reply without resultCode counts as
     * success.
     */
    private int resultCode;

    /**
     * Null when the reply has no data object; callers must check before reading it.
     */
    private Data data;

    public boolean isSuccess() {
        return resultCode == 0;
    }

    public Data getData() {
        return data;
    }

    /**
     * 新版本信息
     */
    public static class Data {
        private String externalVersion;

        private String internalVersion;

        private String msg;

        private String fileUrl;

        /**
         * Kept as the raw string the server sends; callers compare its text themselves.
         */
        @SerializedName("isUpgrade")
        private String upgrade;

        /**
         * bytes; Gson also reads it from a quoted number
         */
        private long fileSize;

        /**
         * Base64 of the raw MD5 digest
         */
        private String fileMd5;

        public String getExternalVersion() {
            return externalVersion;
        }

        public String getInternalVersion() {
            return internalVersion;
        }

        public String getMsg() {
            return msg;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getUpgrade() {
            return upgrade;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getFileMd5() {
            return fileMd5;
        }
    }
}
