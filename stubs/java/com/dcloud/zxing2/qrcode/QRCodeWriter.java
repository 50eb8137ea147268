// Stand-in for the uni-app host's bundled zxing (com.dcloud.zxing2.qrcode.QRCodeWriter); hands the
// encoding to com.google.zxing.qrcode.QRCodeWriter, mapping format and hint keys by name.
package com.dcloud.zxing2.qrcode;

import com.dcloud.zxing2.BarcodeFormat;
import com.dcloud.zxing2.EncodeHintType;
import com.dcloud.zxing2.WriterException;
import com.dcloud.zxing2.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeWriter {

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {
        Map<com.google.zxing.EncodeHintType, Object> zxingHints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
        // A null hints map throws NullPointerException in this stub, while ZXing's QRCodeWriter
        // accepts null hints and uses its defaults.
        for (Map.Entry<EncodeHintType, ?> hint : hints.entrySet()) {
            zxingHints.put(com.google.zxing.EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
        }
        try {
            return new BitMatrix(new com.google.zxing.qrcode.QRCodeWriter().encode(contents,
                    com.google.zxing.BarcodeFormat.valueOf(format.name()), width, height, zxingHints));
        } catch (com.google.zxing.WriterException e) {
            throw new WriterException(e);
        }
    }
}
