/*
 * Draws the title bar's menu toggle inside a centered square half the size of the view's shorter
 * side. goToNext flips the state, updates the accessibility description and redraws, and onDraw
 * picks bars or a cross from that state.
 */
package com.cyratix.taoguo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The title bar's menu toggle: three bars while the menu is closed (status 4), a fork (X) while
 * it is open (status 3). goToNext() flips between them.
 */
public class MenuAndForkView extends View {
    public static final int STATUS_FORK = 3;
    public static final int STATUS_MENU = 4;

    private int status = STATUS_MENU;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuAndForkView(Context context) {
        this(context, null);
    }

    public MenuAndForkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF333333);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 2dp, converted to pixels so lines keep the same thickness on any screen
        // density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getStatus() {
        return status;
    }

    public void goToNext() {
        status = status == STATUS_MENU ? STATUS_FORK : STATUS_MENU;
        // The spoken description follows the state: 菜单 while bars show and 关闭 while the cross
        // shows.
        setContentDescription(status == STATUS_MENU ? "菜单" : "关闭");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // s is the side of the drawing square; a 48x48 view gives s = 24 and l = t = 12.
        float s = Math.min(w, h) * 0.5f;
        float l = (w - s) / 2, t = (h - s) / 2;
        if (status == STATUS_MENU) {
            for (int i = 0; i < 3; i++) {
                // The bars sit at 0.15, 0.5 and 0.85 of s; with s = 24 and t = 12 that gives y =
                // 15.6, 24 and 32.4.
                float y = t + s * (0.15f + 0.35f * i);
                canvas.drawLine(l, y, l + s, y, paint);
            }
        } else {
            // The two diagonals of the square form the cross.
            canvas.drawLine(l, t, l + s, t + s, paint);
            canvas.drawLine(l + s, t, l, t + s, paint);
        }
    }
}
