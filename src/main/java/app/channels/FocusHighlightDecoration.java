/*
 * Item decoration that draws a glow of three rounded outlines around whichever child of the
 * RecyclerView has focus. The outlines scale with screen density.
 */
package app.channels;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class FocusHighlightDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reused across draws. Its stroke width and colour are reset on each onDraw.
     */
    public final Paint highlightPaint;

    public FocusHighlightDecoration() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        this.highlightPaint = paint;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(state, "state");
        View focusedChild = parent.getFocusedChild();
        if (focusedChild == null) {
            return;
        }
        float density = parent.getResources().getDisplayMetrics().density;
        Paint paint = this.highlightPaint;
        paint.setStrokeWidth(2.0f * density);
        // Three rings, fading outwards
        for (int i = 3; i > 0; i--) {
            // Alpha is 32/i with integer division, so i = 3, 2 and 1 give 10, 16 and 32. The outer
            // ring (3 dp out) is therefore the faintest and the inner ring (1 dp out) the
            // strongest.
            paint.setColor((32 / i) << 24 | 0x24A1DE);
            float offset = i * density;
            // The corner radius grows with the offset, which keeps the rings concentric around a 7
            // dp corner.
            float radius = 7 * density + offset;
            canvas.drawRoundRect(focusedChild.getLeft() - offset, focusedChild.getTop() - offset, focusedChild.getRight() + offset, focusedChild.getBottom() + offset, radius, radius, paint);
        }
    }
}
