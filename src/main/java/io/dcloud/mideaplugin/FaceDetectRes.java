/*
 * Holds one face-detection outcome: whether a face was found, its confidence and an optional
 * Base64 image. The noFace and hasFace factories build the two cases.
 */
package io.dcloud.mideaplugin;

public class FaceDetectRes {
    private String base64Image;
    private float confidence;
    /**
     * Boxed, so it stays null on an instance made with new and left unset; both factories set it.
     */
    private Boolean hasFace;

    public Boolean getHasFace() {
        return hasFace;
    }

    public void setHasFace(Boolean hasFace) {
        this.hasFace = hasFace;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }


    public static FaceDetectRes noFace(){
        FaceDetectRes faceDetectRes = new FaceDetectRes();
        faceDetectRes.hasFace = false;
        // The no-face result carries zero confidence and a null image.
        faceDetectRes.confidence = 0f;
        return faceDetectRes;
    }

    public static FaceDetectRes hasFace(float confidence, String base64Image){
        FaceDetectRes faceDetectRes = new FaceDetectRes();
        faceDetectRes.hasFace = true;
        faceDetectRes.setConfidence(confidence);
        faceDetectRes.setBase64Image(base64Image);
        return faceDetectRes;
    }

    public Boolean hasFace() {
        return hasFace;

    }
}
