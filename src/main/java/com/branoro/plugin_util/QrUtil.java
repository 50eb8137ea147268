/*
 * Turns a string into a QR code image returned as a PNG data URI. The zxing writer produces a 190
 * by 190 bit matrix, and each module becomes an opaque black or white pixel. The resulting Bitmap
 * is then PNG-compressed and Base64-encoded. Any exception yields an empty string.
 */
package com.branoro.plugin_util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.dcloud.zxing2.BarcodeFormat;
import com.dcloud.zxing2.EncodeHintType;
import com.dcloud.zxing2.WriterException;
import com.dcloud.zxing2.common.BitMatrix;
import com.dcloud.zxing2.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

public class QrUtil {

    public static String getDimension(String param) {
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 lets non-ASCII text be encoded, and a margin of 0 drops the quiet-zone border
            // zxing would otherwise add.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, "0");
            BitMatrix bitMatrix = null;
            try {
                bitMatrix = new QRCodeWriter().encode(param,
                    BarcodeFormat.QR_CODE, 190, 190,//width,height
                    hints);
            } catch (WriterException e) {
                // Rethrown unchecked so the outer catch also turns an encoding failure into the
                // empty string.
                throw new RuntimeException(e);
            }
            // Row-major ARGB buffer: module (x=5, y=2) lands at index 2*190+5 = 385. Set modules
            // become 0xff000000 (opaque black) and the rest 0xffffffff (opaque white).
            int[] pixels = new int[190 * 190];
            for (int y = 0; y < 190; y++) {
                for (int x = 0; x < 190; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * 190 + x] = 0xff000000;
                    } else {
                        pixels[y * 190 + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(190, 190, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 190, 0, 0, 190, 190);
            String base64 = bitmapToBase64(bitmap);
            return "data:image/png;base64," + base64;
        } catch (Exception e) {
            return "";
        }
    }

    private static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] bitmapByte = outputStream.toByteArray();
        // Base64.DEFAULT wraps its output into lines, so the returned string can contain newlines.
        return Base64.encodeToString(bitmapByte,Base64.DEFAULT);
    }
}
