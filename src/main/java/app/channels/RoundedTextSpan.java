/*
 * Span that draws its text as a rounded label, dropping the first and last characters of the
 * range.
 */
package app.channels;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import kotlin.jvm.internal.Intrinsics;

public final class RoundedTextSpan extends ReplacementSpan {
    @Override // android.text.style.ReplacementSpan
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Intrinsics.checkNotNullParameter(paint, "paint");
        Intrinsics.checkNotNullParameter(text, "text");
        // Width is the inner text plus 0.52 times the text size as padding. At text size 40, that
        // adds 20.8 px.
        float textWidth = paint.measureText(text, start + 1, end - 1);
        return (int) ((0.52f * paint.getTextSize()) + textWidth);
    }

    @Override // android.text.style.ReplacementSpan
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(paint, "paint");
        int color = paint.getColor();
        float cornerRadius = paint.getTextSize() * 0.22f;
        paint.setColor(-13616823);
        // The box runs from the font's ascent to its descent around baseline y. Its corner radius
        // is 0.22 times the text size, which is 8.8 px at size 40.
        canvas.drawRoundRect(x, y + paint.ascent(), x + getSize(paint, text, start, end, null), y + paint.descent(), cornerRadius, cornerRadius, paint);
        paint.setColor(color);
        // The paint colour is restored before the text is drawn. The left inset of 0.26 times the
        // text size is half the padding, which centres the text.
        canvas.drawText(text, start + 1, end - 1, x + (paint.getTextSize() * 0.26f), y, paint);
    }
}
