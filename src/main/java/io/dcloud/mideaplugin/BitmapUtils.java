package io.dcloud.mideaplugin;

import android.graphics.Bitmap;
import android.util.Base64;

import com.elvishew.xlog.XLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Scales the bitmap so that its longer side is at most maxSize (smaller bitmaps keep their
     * size) and writes it as JPEG to dir/fileName, replacing any earlier file.
     *
     * @return the saved file's path, or null when writing failed
     */
    public static String imageZoomAndSave(Bitmap bitmap, int maxSize, String dir, String fileName) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
        Bitmap zoomBitmap = bitmap;
        if (scale < 1f) {
            zoomBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }

        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dirFile, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            zoomBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            XLog.e("imageZoomAndSave error", e);
            return null;
        } finally {
            if (zoomBitmap != bitmap) {
                zoomBitmap.recycle();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Reads the whole file and encodes it as base64 on one line (no line breaks).
     *
     * @return the base64 text, or null when there is no path or the file cannot be read
     */
    public static String imageFileToBase64(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
            dis.readFully(bytes);
        } catch (IOException e) {
            XLog.e("imageFileToBase64 error", e);
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
