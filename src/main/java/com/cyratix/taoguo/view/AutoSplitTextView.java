/*
 * Measures and draws the text itself: onMeasure splits it into lines that fit the available width
 * and sets the height from their count, and onDraw paints those lines one line height apart. When
 * no width is available, the standard TextView measuring and drawing are used.
 */
package com.cyratix.taoguo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that breaks its lines at any character, as wide as each line allows, so a long run
 * of digits or letters (house numbers in an address) is not pushed whole to the next line. The
 * text itself is kept as set.
 */
public class AutoSplitTextView extends AppCompatTextView {
    private List<String> lines;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int avail = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (avail <= 0) {
            lines = null;
            return;
        }
        lines = split(String.valueOf(getText()), getPaint(), avail);
        // An exact height from the parent is kept; otherwise the height is lines times line height
        // plus padding, so 3 lines of 20 px with 8 px padding on each side give 76.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            int h = lines.size() * getLineHeight() + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), Math.max(h, getSuggestedMinimumHeight()));
        }
    }

    private static List<String> split(String text, Paint paint, float width) {
        List<String> out = new ArrayList<>();
        // Removes carriage returns and keeps empty trailing parts, so "ab\n" gives two lines, "ab"
        // and an empty one.
        for (String raw : text.replace("\r", "").split("\n", -1)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                // A line always holds at least one character, even if that character alone is
                // wider than the width, so the loop always advances.
                if (sb.length() > 0 && paint.measureText(sb.toString() + c) > width) {
                    out.add(sb.toString());
                    sb.setLength(0);
                }
                sb.append(c);
            }
            out.add(sb.toString());
        }
        return out;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A text change only triggers a new measure, which is where the lines are split again.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // The colour is read for the current state, so pressed or disabled colours apply.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        // The first baseline sits one ascent below the top padding, and each following line is one
        // line height lower.
        float y = getPaddingTop() - paint.getFontMetrics().ascent;
        for (String line : lines) {
            canvas.drawText(line, getPaddingLeft(), y, paint);
            y += getLineHeight();
        }
    }
}
