/*
 * A RelativeLayout that clips what its children draw to a rounded rectangle matching its own size.
 * The radius starts at 5dp, converted to pixels in the constructor, and setRadius replaces it with
 * a raw pixel value and redraws. The clip is rebuilt on every draw, so it follows size changes.
 */
package com.cyratix.taoguo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyratix.taoguo.util.DisplayUtil;

/**
 * A RelativeLayout whose children are clipped to rounded corners (5dp unless setRadius is called).
 */
public class ClipedRoundRelativeLayout extends RelativeLayout {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Corner radius in pixels, used for both the x and y radius of the corners.
     */
    private float radius;

    public ClipedRoundRelativeLayout(Context context) {
        this(context, null);
    }

    public ClipedRoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DisplayUtil.dip2px(context, 5);
    }

    /**
     * Takes pixels, not dp, so callers convert first; invalidate makes the next draw use the new
     * radius.
     */
    public void setRadius(int px) {
        radius = px;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // The path is reset and rebuilt from the current width and height so an old size or radius
        // never lingers.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from leaking into anything drawn after the children.
        canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
