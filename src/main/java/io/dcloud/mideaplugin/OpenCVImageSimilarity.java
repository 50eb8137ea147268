package io.dcloud.mideaplugin;

import android.graphics.Bitmap;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Frame similarity with OpenCV. The native library (opencv_java4) must already be loaded, as
 * CameraView does in its static block.
 */
public class OpenCVImageSimilarity {

    /**
     * Slides template over image (TM_CCOEFF_NORMED on grayscale) and returns the best score,
     * from -1 to 1, where 1 is identical. template must not be larger than image; two frames of the
     * same size give a single score.
     */
    public static double isTemplateMatch(Bitmap image, Bitmap template) {
        Mat imageMat = toGrayMat(image);
        Mat templateMat = toGrayMat(template);
        Mat result = new Mat();
        try {
            Imgproc.matchTemplate(imageMat, templateMat, result, Imgproc.TM_CCOEFF_NORMED);
            return Core.minMaxLoc(result).maxVal;
        } finally {
            imageMat.release();
            templateMat.release();
            result.release();
        }
    }

    /**
     * Copies the bitmap's pixels into an 8-bit RGB Mat and converts it to grayscale (the Android
     * helper org.opencv.android.Utils is not available here).
     */
    private static Mat toGrayMat(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[width * height * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        Mat rgbMat = new Mat(height, width, CvType.CV_8UC3);
        rgbMat.put(0, 0, rgb);
        Mat gray = new Mat();
        Imgproc.cvtColor(rgbMat, gray, Imgproc.COLOR_RGB2GRAY);
        rgbMat.release();
        return gray;
    }
}
