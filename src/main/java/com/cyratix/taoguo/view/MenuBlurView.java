package com.cyratix.taoguo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.UiUtil;

/**
 * The title bar's drop-down menu: a dimmed layer over the screen with a panel of entries below
 * the bar (the views declared inside it in XML). It may sit anywhere in the layout;
 * when shown it moves itself over the activity's content. A tap outside the panel hides it and
 * tells the listener.
 */
public class MenuBlurView extends FrameLayout {

    public interface OnMenuOutsideClickDismissListener {
        void onDismiss();
    }

    private final LinearLayout panel;
    private OnMenuOutsideClickDismissListener listener;

    public MenuBlurView(Context context) {
        this(context, null);
    }

    public MenuBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        setOnClickListener(v -> {
            hideBlurMenu();
            if (listener != null) listener.onDismiss();
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View[] children = new View[getChildCount()];
        for (int i = 0; i < children.length; i++) children[i] = getChildAt(i);
        removeAllViews();
        for (View child : children) panel.addView(child);
        LayoutParams lp = new LayoutParams(DisplayUtil.dip2px(getContext(), 140), LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        lp.topMargin = DisplayUtil.dip2px(getContext(), 48);
        addView(panel, lp);
    }

    public void setOnMenuOutsideClickDismissListener(OnMenuOutsideClickDismissListener listener) {
        this.listener = listener;
    }

    public void showBlurMenu() {
        Activity activity = UiUtil.findActivity(getContext());
        ViewGroup content = activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && getParent() != content) {
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hideBlurMenu() {
        setVisibility(GONE);
    }
}
