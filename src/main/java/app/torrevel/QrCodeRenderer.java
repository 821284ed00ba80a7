/*
 * Encodes text into a square black-and-white QR bitmap with UTF-8 and medium error correction. The
 * result is null for blank text, a non-positive size, or any encoding failure.
 */
package app.torrevel;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/** Рендер текста в квадратный QR-Bitmap (ZXing). */
public final class QrCodeRenderer {

    public static Bitmap renderQr(int px, int flags, String text) {
        // Bit 16 of flags shrinks the quiet-zone margin from 4 modules to 1.
        int margin = (flags & 16) != 0 ? 1 : 4;
        if (text != null && !StringsKt.isBlank(text) && px > 0) {
            try {
                Map hints = MapsKt.mapOf(
                        new Pair(EncodeHintType.CHARACTER_SET, "UTF-8"),
                        new Pair(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M),
                        new Pair(EncodeHintType.MARGIN, margin));
                BitMatrix matrix = new QRCodeWriter().encode(
                        text, BarcodeFormat.QR_CODE, px, px, hints);
                // The matrix sizes are used instead of px, because ZXing may return a matrix
                // larger than requested when the code needs more modules.
                int width = matrix.getWidth();
                int height = matrix.getHeight();
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    // Pixels are row-major, so (x, y) maps to y * width + x. This matches the
                    // stride of width passed to setPixels.
                    int rowOffset = y * width;
                    for (int x = 0; x < width; x++) {
                        pixels[rowOffset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                Bitmap created = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                created.setPixels(pixels, 0, width, 0, 0, width, height);
                return created;
            } catch (Throwable th) {
                // не удалось закодировать — без QR
            }
        }
        return null;
    }
}
