// Stand-in for the uni-app host's bundled zxing (com.dcloud.zxing2.BarcodeFormat); each constant
// maps by name onto com.google.zxing.BarcodeFormat.
package com.dcloud.zxing2;

public enum BarcodeFormat {
    QR_CODE
}
