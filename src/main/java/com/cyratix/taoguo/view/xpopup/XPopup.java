package com.cyratix.taoguo.view.xpopup;

import android.content.Context;

import com.cyratix.taoguo.view.xpopup.core.BasePopupView;

/**
 * Shows a popup over an activity: XPopup.get(activity).asCustom(popup)[.autoOpenSoftInput(true)].show().
 */
public class XPopup {
    private final Context context;
    private BasePopupView popupView;
    private boolean autoOpenSoftInput;

    private XPopup(Context context) {
        this.context = context;
    }

    public static XPopup get(Context context) {
        return new XPopup(context);
    }

    public XPopup asCustom(BasePopupView popupView) {
        this.popupView = popupView;
        return this;
    }

    /** Focuses the popup's first input field and opens the keyboard once it shows. */
    public XPopup autoOpenSoftInput(boolean autoOpenSoftInput) {
        this.autoOpenSoftInput = autoOpenSoftInput;
        return this;
    }

    public void show() {
        if (popupView == null) return;
        popupView.show(context, autoOpenSoftInput);
    }
}
