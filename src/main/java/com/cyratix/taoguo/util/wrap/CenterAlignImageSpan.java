/*
 * Places the drawable vertically by the text's font metrics, using its bounds for its size.
 */
package com.cyratix.taoguo.util.wrap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan drawn centred on the text line. A null drawable takes no room and draws nothing.
 */
public class CenterAlignImageSpan extends ImageSpan {
    private final Drawable drawable;

    public CenterAlignImageSpan(Drawable drawable) {
        // ImageSpan needs a non-null drawable, so a transparent ColorDrawable is given to the
        // superclass when null is passed.
        super(drawable == null ? new android.graphics.drawable.ColorDrawable(0) : drawable);
        this.drawable = drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width comes from the bounds, which the caller must set; the font metrics are left
        // unchanged, so the line keeps the text's height.
        return drawable == null ? 0 : drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (drawable == null) return;
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Example: baseline y 100, ascent -40 and descent 10 give a text middle of 85; a drawable
        // 20 high gets its top at 75.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
