package io.dcloud.mideaplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Converts YUV_420_888 camera frames into ARGB bitmaps in plain Java. Each plane is read with its
 * own row and pixel stride, so planar (I420) and semi-planar (NV21/NV12) layouts both work.
 */
public class YuvToRgbConverter {

    /**
     * The context is not needed by the plain Java conversion; the constructor keeps the caller's
     * form.
     */
    public YuvToRgbConverter(Context context) {
    }

    /**
     * Writes the image's pixels into output, which must be at least as large as the image.
     * Uses the full-range BT.601 (JPEG) YCbCr to RGB formulas.
     */
    public void yuvToRgb(Image image, Bitmap output) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        byte[] y = planeBytes(planes[0]);
        byte[] u = planeBytes(planes[1]);
        byte[] v = planeBytes(planes[2]);
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        int uRowStride = planes[1].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int vRowStride = planes[2].getRowStride();
        int vPixelStride = planes[2].getPixelStride();

        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int yValue = y[row * yRowStride + col * yPixelStride] & 0xff;
                // Chroma is subsampled by 2 in both directions.
                int uValue = (u[(row / 2) * uRowStride + (col / 2) * uPixelStride] & 0xff) - 128;
                int vValue = (v[(row / 2) * vRowStride + (col / 2) * vPixelStride] & 0xff) - 128;
                int r = clamp(Math.round(yValue + 1.402f * vValue));
                int g = clamp(Math.round(yValue - 0.344136f * uValue - 0.714136f * vValue));
                int b = clamp(Math.round(yValue + 1.772f * uValue));
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        output.setPixels(argb, 0, width, 0, 0, width, height);
    }

    /**
     * Copies the plane's bytes without moving the buffer's position.
     */
    private static byte[] planeBytes(Image.Plane plane) {
        ByteBuffer buffer = plane.getBuffer().duplicate();
        buffer.rewind();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
