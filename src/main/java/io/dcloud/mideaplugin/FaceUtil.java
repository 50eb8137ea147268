/*
 * Finds a face in a bitmap with Android's FaceDetector. When the first face is confident enough,
 * it saves a scaled copy under the meeting face directory and returns that file as Base64.
 */
package io.dcloud.mideaplugin;

import android.graphics.Bitmap;
import android.media.FaceDetector;

public class FaceUtil {
    /**
     * Sized by the first bitmap and reused for every later call.
     */
    private static FaceDetector myFaceDetect = null;
    private static FaceDetector.Face[] myFace = new FaceDetector.Face[2];

    private static float minConfidence = 0.51f;

    public static FaceDetectRes detectFace(Bitmap bitmap){
        if(bitmap == null){
            return FaceDetectRes.noFace();
        }

        if(myFaceDetect == null){
            myFaceDetect = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 2);
        }

        int numberOfFaceDetected = myFaceDetect.findFaces(bitmap, myFace);
        if(numberOfFaceDetected == 0 || myFace[0].confidence() < minConfidence){
            return FaceDetectRes.noFace();
        }

        // A confidence of exactly 0.51 passes neither test and falls through to noFace.
        if(myFace[0].confidence() > minConfidence){
            String filePath = BitmapUtils.imageZoomAndSave(bitmap, 200, MeetingApplicationCont.DATA_DIR_PATH, MeetingApplicationCont.VISITOR_FACE_LOCAL_FILE_NAME);
            String base64Image = BitmapUtils.imageFileToBase64(filePath);
            return FaceDetectRes.hasFace(myFace[0].confidence(), base64Image);
        }

        return FaceDetectRes.noFace();
    }
}
