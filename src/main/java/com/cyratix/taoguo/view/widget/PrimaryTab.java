/*
 * A row of four equal-width delivery-mode tabs. A tap only reports the tab's index to the
 * listener. The look changes only through select(), called by the public setters and once in the
 * constructor, which colors the marked tab and resets the rest. Hiding tabs leaves the mark
 * untouched.
 */
package com.cyratix.taoguo.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyratix.taoguo.R;

/**
 * Four tabs in a row: left 快递, center 平台自提, right 小区自提, four 档口自提. A tap only reports
 * to the SelectListener; the owner marks the tab with setXSelect() (which reports nothing).
 */
public class PrimaryTab extends LinearLayout {

    public interface SelectListener {
        void onLeftSelect();

        void onCenterSelect();

        void onRightSelect();

        void onFourSelect();
    }

    /**
     * The order 快递, 平台自提, 小区自提, 档口自提 is what indices 0 to 3 mean everywhere in the class.
     */
    private final TextView[] tabs = new TextView[4];
    private SelectListener listener;

    public PrimaryTab(Context context) {
        this(context, null);
    }

    public PrimaryTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] titles = {"快递", "平台自提", "小区自提", "档口自提"};
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 4; i++) {
            TextView tv = new TextView(context);
            tv.setText(titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            final int index = i;
            tv.setOnClickListener(v -> {
                // With no listener set, a tap does nothing, because the highlight never changes
                // here.
                if (listener == null) return;
                switch (index) {
                    case 0: listener.onLeftSelect(); break;
                    case 1: listener.onCenterSelect(); break;
                    case 2: listener.onRightSelect(); break;
                    // default only ever sees index 3, since the loop creates exactly four tabs.
                    default: listener.onFourSelect(); break;
                }
            });
            tabs[i] = tv;
            // Width 0 with weight 1 shares the row equally among visible tabs; a GONE tab takes no
            // space, so the others widen.
            addView(tv, new LayoutParams(0, height, 1));
        }
        // The express tab, index 0, starts marked.
        select(0);
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the community (right) and stall (four) tabs. */
    public void setTabsVisibleMode(boolean communityVisible, boolean stallVisible) {
        // Only visibility changes here; if the marked tab is hidden, it stays marked until a
        // setter is called.
        tabs[2].setVisibility(communityVisible ? VISIBLE : GONE);
        tabs[3].setVisibility(stallVisible ? VISIBLE : GONE);
    }

    public void setLeftSelect() {
        select(0);
    }

    public void setCenterSelect() {
        select(1);
    }

    public void setRightSelect() {
        select(2);
    }

    public void setFourSelect() {
        select(3);
    }

    private void select(int index) {
        // The primary color is looked up once; the dark font color is looked up again for each
        // unmarked tab.
        int main = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        for (int i = 0; i < tabs.length; i++) {
            boolean on = i == index;
            // setSelected also sets the selected state, for any state-based drawables on the tab.
            tabs[i].setSelected(on);
            tabs[i].setTextColor(on ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.colorFontDark));
            tabs[i].setBackgroundColor(on ? main : Color.WHITE);
        }
    }
}
