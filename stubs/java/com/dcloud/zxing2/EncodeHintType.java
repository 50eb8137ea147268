// Stand-in for the uni-app host's bundled zxing (com.dcloud.zxing2.EncodeHintType); each constant
// maps by name onto com.google.zxing.EncodeHintType.
package com.dcloud.zxing2;

public enum EncodeHintType {
    CHARACTER_SET,
    MARGIN
}
