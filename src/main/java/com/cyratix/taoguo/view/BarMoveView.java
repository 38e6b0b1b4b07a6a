/*
 * Draws one filled bar of full height whose left and right edges are interpolated between two
 * tabs' text spans by progress. setPosition(target) jumps at once, while setPosition(from, to)
 * runs a 200 ms animator that moves progress from 0 to 1 and redraws on each frame.
 */
package com.cyratix.taoguo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyratix.taoguo.R;

/**
 * The line under the selected tab. It is drawn under the tab's text wherever that text sits on
 * screen; setPosition(from, to) slides it from one tab to the other.
 */
public class BarMoveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView from, to;
    /**
     * 1 means the bar sits fully under to; 0 means it sits under from.
     */
    private float progress = 1f;
    private ValueAnimator animator;

    public BarMoveView(Context context) {
        this(context, null);
    }

    public BarMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setPosition(TextView target) {
        // Cancelling keeps an older animation from overwriting progress after the jump.
        if (animator != null) animator.cancel();
        from = to = target;
        progress = 1f;
        invalidate();
    }

    public void setPosition(TextView from, TextView to) {
        if (animator != null) animator.cancel();
        this.from = from;
        this.to = to;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        // Set to 0 before start, so a draw before the first frame shows the bar under from.
        progress = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (to == null) return;
        // A tab with no width has not been laid out yet, so the draw is retried on a later frame.
        if (to.getWidth() == 0) {
            postInvalidate();
            return;
        }
        float[] a = span(from), b = span(to);
        // Example: spans [0, 40] and [100, 160] at progress 0.5 give a bar from 50 to 100.
        float left = a[0] + (b[0] - a[0]) * progress;
        float right = a[1] + (b[1] - a[1]) * progress;
        canvas.drawRect(left, 0, right, getHeight(), paint);
    }

    /** Left and right of the tab's text, in this view's coordinates. */
    private float[] span(TextView tv) {
        int[] me = new int[2], it = new int[2];
        getLocationInWindow(me);
        tv.getLocationInWindow(it);
        android.text.Layout layout = tv.getLayout();
        float textWidth = layout != null ? layout.getLineWidth(0) : tv.getWidth();
        // Window positions give the tab's offset from this view; the padding and the first line's
        // left edge move it to where the text starts.
        float left = it[0] - me[0] + tv.getTotalPaddingLeft() + (layout != null ? layout.getLineLeft(0) : 0);
        return new float[]{left, left + textWidth};
    }
}
