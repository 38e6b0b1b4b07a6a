/*
 * Draws its span of text as a tag: a rounded rectangle in bgColor behind the text in textColor,
 * inset vertically by marginTop and marginBottom. SpannableUtil.getHeadTagSpan applies it to a
 * title's leading tag.
 */
package com.cyratix.taoguo.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    private int bgColor;
    private int textColor;
    private int marginTop;
    private int marginBottom;

    public RoundBackgroundColorSpan(int bgColor, int textColor,int marginTop,int marginBottom) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // Reserves 60 px beyond the text width: 20 px of padding on each side inside the box, plus
        // a 20 px gap after it. For example, 100 px of text takes 160 px, and the box spans x to
        // x+140.
        return ((int) paint.measureText(text, start, end))+60;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(bgColor);
        int width = (int) paint.measureText(text, start, end);
        RectF oval = new RectF(x, top+marginTop, width+x+40,bottom-marginBottom);
        canvas.drawRoundRect(oval, 8, 8, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x+20, top+(y-top+(paint.getFontMetrics().descent-paint.getFontMetrics().ascent))/2,paint);
        // Restores the caller's colour, because the same Paint draws the rest of the line.
        paint.setColor(color);
    }
}
