package com.cyratix.taoguo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Moves a view along a parabola (抛物线) from a start point to an end point, both in its parent's
 * coordinates, and reports the end.
 */
public class PaoWuXianAnimator {

    public interface onPaoWuXianEndListener {
        void onEnd(View animView);
    }

    private final View animView;
    private final float startX, startY, endX, endY;
    private final int duration;
    private onPaoWuXianEndListener listener;

    public PaoWuXianAnimator(View animView, float startX, float startY, float endX, float endY, int duration) {
        this.animView = animView;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.duration = duration;
    }

    public void setListener(onPaoWuXianEndListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The top of the arc lies a little above the higher of the two points.
        final float topY = Math.min(startY, endY) - Math.abs(endX - startX) / 3f - 100;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float u = 1 - t;
                // quadratic Bezier through (startX,startY), (mid,topY), (endX,endY)
                float x = u * u * startX + 2 * u * t * (startX + endX) / 2 + t * t * endX;
                float y = u * u * startY + 2 * u * t * topY + t * t * endY;
                animView.setTranslationX(x);
                animView.setTranslationY(y);
                float scale = 1 - 0.5f * t;
                animView.setScaleX(scale);
                animView.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEnd(animView);
                }
            }
        });
        animator.start();
    }
}
