/*
 * Stand-in for the device's camera under Robolectric: camera 0 as the camera service lists it, an
 * ImageReader shadow that hands the app the next frame, and frames as android.media.Image objects
 * with YUV_420_888 planes. Robolectric's capture session never completes a capture, so a frame is
 * delivered the way the repeating request's completion hands it over: to Camera2Proxy.detect with
 * the app's own reader and a capture result carrying the faces.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.FaceBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.dcloud.mideaplugin.Camera2Proxy;

public class Camera {
    /** Robolectric's ImageReader, which also keeps the readers the app builds and hands out the next frame. */
    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        public static final List<ImageReader> built = new CopyOnWriteArrayList<>();
        public static final List<ImageReader> closed = new CopyOnWriteArrayList<>();
        static Image next;
        @RealObject
        ImageReader reader;

        @Override
        @Implementation
        protected Surface nativeGetSurface() {
            built.add(reader);
            return super.nativeGetSurface();
        }

        @Override
        @Implementation
        protected void close() {
            closed.add(reader);
            super.close();
        }

        @Implementation
        protected Image acquireLatestImage() {
            Image image = next;
            next = null;
            return image;
        }
    }

    /** A YUV_420_888 frame over the given planes (Y, U, V). */
    public static class Frame extends Image {
        final int width;
        final int height;
        final Plane[] planes;
        public boolean closed;

        public Frame(int width, int height, Plane... planes) {
            this.width = width;
            this.height = height;
            this.planes = planes;
        }

        /** The picture as the camera would give it: full-range BT.601, chroma planar at half size. */
        public static Frame of(Bitmap picture) {
            int width = picture.getWidth() & ~1;
            int height = picture.getHeight() & ~1;
            byte[] y = new byte[width * height];
            byte[] u = new byte[width * height / 4];
            byte[] v = new byte[width * height / 4];
            for (int row = 0; row < height; row++) {
                for (int x = 0; x < width; x++) {
                    int pixel = picture.getPixel(x, row);
                    int r = (pixel >> 16) & 0xff;
                    int g = (pixel >> 8) & 0xff;
                    int b = pixel & 0xff;
                    y[row * width + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                    if (row % 2 == 0 && x % 2 == 0) {
                        int i = row / 2 * width / 2 + x / 2;
                        u[i] = (byte) Math.max(0, Math.min(255, Math.round(128 - 0.168736 * r - 0.331264 * g + 0.5 * b)));
                        v[i] = (byte) Math.max(0, Math.min(255, Math.round(128 + 0.5 * r - 0.418688 * g - 0.081312 * b)));
                    }
                }
            }
            return new Frame(width, height, plane(y, width, 1), plane(u, width / 2, 1), plane(v, width / 2, 1));
        }

        public static Plane plane(byte[] bytes, int rowStride, int pixelStride) {
            return new Plane() {
                public int getRowStride() {
                    return rowStride;
                }

                public int getPixelStride() {
                    return pixelStride;
                }

                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(bytes);
                }
            };
        }

        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public long getTimestamp() {
            return 0;
        }

        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        public Plane[] getPlanes() {
            return planes;
        }

        public void close() {
            closed = true;
        }
    }

    /** Camera 0 with three JPEG sizes, as the device's camera service lists it. */
    public static void add(Application app) {
        int blob = 0x21; // HAL_PIXEL_FORMAT_BLOB: how the camera service lists JPEG sizes
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(blob, new Size(640, 480))
                .addOutputSize(blob, new Size(160, 120))
                .addOutputSize(blob, new Size(320, 240))
                .build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /** A capture result whose face statistics hold faces of these scores. */
    public static TotalCaptureResult faces(int... scores) {
        Face[] faces = new Face[scores.length];
        for (int i = 0; i < scores.length; i++) {
            faces[i] = FaceBuilder.newBuilder().setBounds(new Rect(40, 30, 100, 90)).setScore(scores[i]).build();
        }
        return TotalCaptureResultBuilder.newBuilder().set(CaptureResult.STATISTICS_FACES, faces).build();
    }

    /** The camera completes a capture: the app's newest reader holds the frame. */
    public static void deliver(Frame frame, TotalCaptureResult result) {
        Reader.next = frame;
        Camera2Proxy.detect(Reader.built.get(Reader.built.size() - 1), result);
    }
}
