/*
 * Encodes a string into a QR code with ZXing's QRCodeWriter, then copies the module matrix into an
 * ARGB Bitmap with one black or white pixel per matrix cell.
 */
package com.smarthome.aoogee.app.ui.general.widget.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Turns text into a QR code picture.
 */
public final class EncodingHandler {

    /**
     * Private constructor, so the class cannot be instantiated and is used only through its static
     * method.
     */
    private EncodingHandler() {
    }

    /**
     * A black-on-white square QR code of the given side in pixels, text encoded as UTF-8.
     */
    public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // This hint makes the writer encode the text as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        // The bitmap is sized from the matrix that comes back rather than from widthAndHeight.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row. For width 200, cell (x=5, y=2) lands at index
                // 2*200+5 = 405.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the rows in pixels follow each other with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
