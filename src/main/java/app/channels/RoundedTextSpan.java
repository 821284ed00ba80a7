package app.channels;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import kotlin.jvm.internal.Intrinsics;

/**
 * Draws the span's text on a rounded badge. The first and last characters of the range are never
 * drawn, so the range must include one extra character at each end.
 */
public final class RoundedTextSpan extends ReplacementSpan {
    @Override // android.text.style.ReplacementSpan
    public int getSize(Paint paint, CharSequence text, int i, int end, Paint.FontMetricsInt fontMetricsInt) {
        Intrinsics.checkNotNullParameter(paint, "paint");
        Intrinsics.checkNotNullParameter(text, "text");
        float measureText = paint.measureText(text, i + 1, end - 1);
        // Width is the inner text plus 0.52 × text size. With textSize 20 that adds 10.4 px, and
        // draw puts 5.2 px of it before the text.
        return (int) ((0.52f * paint.getTextSize()) + measureText);
    }

    @Override // android.text.style.ReplacementSpan
    public void draw(Canvas canvas, CharSequence text, int i, int end, float f2, int i2, int i3, int i4, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(paint, "paint");
        int color = paint.getColor();
        // The corner radius is 0.22 × text size.
        float textSize = paint.getTextSize() * 0.22f;
        paint.setColor(-13616823);
        canvas.drawRoundRect(f2, i3 + paint.ascent(), f2 + getSize(paint, text, i, end, null), i3 + paint.descent(), textSize, textSize, paint);
        // The caller's colour is restored so the text and later spans are not drawn in the badge
        // colour.
        paint.setColor(color);
        canvas.drawText(text, i + 1, end - 1, f2 + ((paint.getTextSize() * 0.26f) / 1), i3, paint);
    }
}
