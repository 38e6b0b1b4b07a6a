package com.cyratix.taoguo.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A nested RecyclerView takes the touches of its rows, so its own OnClickListener never fires.
 * This turns a tap on it into a click on the RecyclerView and leaves scrolling alone.
 */
public class ChildTouchListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public ChildTouchListener(final RecyclerView recyclerView) {
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                recyclerView.performClick();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }
}
