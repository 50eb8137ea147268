// Stand-in for the uni-app host's bundled zxing (com.dcloud.zxing2.common.BitMatrix); wraps a
// com.google.zxing.common.BitMatrix.
package com.dcloud.zxing2.common;

public final class BitMatrix {
    private final com.google.zxing.common.BitMatrix matrix;

    public BitMatrix(com.google.zxing.common.BitMatrix matrix) {
        this.matrix = matrix;
    }

    public boolean get(int x, int y) {
        return matrix.get(x, y);
    }
}
