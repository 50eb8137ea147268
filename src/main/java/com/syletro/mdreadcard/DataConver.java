/*
 * Converts a byte array to contiguous uppercase hex, two digits per byte; an empty array gives an
 * empty string.
 */
package com.syletro.mdreadcard;

public class DataConver {

    /**
     * 字节数组转为大写16进制字符串，无分隔符，例如 {0xFE, 0x08} 得到 "FE08"
     */
    public static String ByteArrToHex(byte[] inBytArr) {
        StringBuilder builder = new StringBuilder(inBytArr.length * 2);
        for (byte b : inBytArr) {
            // The mask turns a negative byte into its unsigned value, so -1 becomes 255 and prints
            // "FF", and padding keeps 0x08 as "08".
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
