// Stand-in for the uni-app host's bundled zxing (com.dcloud.zxing2.WriterException); wraps
// com.google.zxing.WriterException.
package com.dcloud.zxing2;

public final class WriterException extends Exception {

    public WriterException(Throwable cause) {
        super(cause);
    }
}
