/*
 * Base of every popup here. show() attaches the popup to the activity's content root as a
 * full-screen dimmed layer and dismiss() removes it again. One status field guards both steps
 * against running twice. The subclass's layout is inflated and onCreate runs only on the first
 * show, so the same instance can be shown again with its views and listeners kept. Since the
 * dimmed layer closes the popup on tap, the inflated content is made clickable so taps inside it
 * do not reach that layer.
 */
package com.cyratix.taoguo.view.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.view.xpopup.enums.PopupStatus;

/**
 * A popup laid over the activity's content: a dimmed full-screen layer holding the popup's own
 * layout (getImplLayoutId), inflated once before the first show, after which onCreate() runs.
 * A tap on the dimmed part, the back key or dismiss() closes it.
 */
public abstract class BasePopupView extends FrameLayout {
    /**
     * Moves Dismiss → Showing → Show on show and Show → Dismissing → Dismiss on dismiss; only
     * Dismiss allows show and only Show allows dismiss.
     */
    public PopupStatus popupStatus = PopupStatus.Dismiss;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setClickable(true);
        // Being focusable lets the popup take focus in show(), so the back key reaches
        // dispatchKeyEvent.
        setFocusableInTouchMode(true);
        setOnClickListener(v -> dismiss());
    }

    protected abstract int getImplLayoutId();

    /** Called once, after the layout is inflated; find the views here. */
    protected void onCreate() {
    }

    /** Holds the popup's layout inside the dimmed layer; placed by the subclasses. */
    protected abstract FrameLayout.LayoutParams getContentLayoutParams();

    public void show(Context context, boolean autoOpenSoftInput) {
        // A second show while the popup is already up or being shown is ignored.
        if (popupStatus != PopupStatus.Dismiss) return;
        Activity activity = UiUtil.findActivity(context);
        // Nothing is attached when no activity can be found or the activity is finishing; the
        // status stays Dismiss.
        if (activity == null || activity.isFinishing()) return;
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) return;
        popupStatus = PopupStatus.Showing;
        if (!created) {
            // Inflated with this as the parent so the layout's own params are read, but not
            // attached; addView then uses the placement the subclass chooses.
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            // Without this, a tap inside the content would fall through to the dimmed layer and
            // close the popup.
            content.setClickable(true);
            addView(content, getContentLayoutParams());
            created = true;
            // onCreate runs after the content is added, so findViewById on this finds the
            // subclass's views.
            onCreate();
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupStatus = PopupStatus.Show;
        // Taking focus routes the back key to this view first.
        requestFocus();
        if (autoOpenSoftInput) {
            final EditText et = findFirstEditText(this);
            if (et != null) {
                et.requestFocus();
                // The keyboard request is posted so it runs after this pass, once the field is
                // attached and focused.
                et.post(() -> {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                });
            }
        }
    }

    public void dismiss() {
        // Only a fully shown popup can be dismissed, so repeated taps or back presses close it
        // once.
        if (popupStatus != PopupStatus.Show) return;
        popupStatus = PopupStatus.Dismissing;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the view is removed, because the window token is only
        // valid while the view is attached.
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        popupStatus = PopupStatus.Dismiss;
        // onDismiss runs after the status is back to Dismiss, so a subclass may show the popup
        // again from there.
        onDismiss();
    }

    protected void onDismiss() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up so the activity never gets it while the popup
        // shows; it closes on up only.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popupStatus == PopupStatus.Show) {
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Depth-first search in child order; returns the first EditText met, or null if there is none.
     */
    private static EditText findFirstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText et = findFirstEditText(g.getChildAt(i));
                if (et != null) return et;
            }
        }
        return null;
    }
}
