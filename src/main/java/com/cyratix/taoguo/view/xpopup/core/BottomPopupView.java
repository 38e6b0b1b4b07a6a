/*
 * Places the popup's layout along the bottom edge of the dimmed layer, full width and as tall as
 * its content.
 */
package com.cyratix.taoguo.view.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/** A popup along the bottom edge, full width. */
public abstract class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams getContentLayoutParams() {
        // Gravity.BOTTOM with WRAP_CONTENT height keeps the rest of the screen dimmed and tappable
        // to close.
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }
}
