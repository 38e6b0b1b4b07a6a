/*
 * Hosts two fragments in one container and switches between them with show and hide. The tab
 * views, the TAGS array and the fragments array share the same indexes. Each tab click and the
 * first start go through select.
 */
package com.cyratix.taoguo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.fragment.ValidNotOrderFragment;
import com.cyratix.taoguo.fragment.ValidOrderFragment;

/** Today's orders in two tabs: the valid ones (with their count on the tab) and the cancelled ones. */
public class TodayOrderActivity extends BaseActivity {
    private static final String[] TAGS = {"valid", "cancel"};
    private TextView[] tabs;
    private final Fragment[] fragments = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_order);
        initTitleBar("今日订单");
        tabs = new TextView[]{findViewById(R.id.tv_tab_valid), findViewById(R.id.tv_tab_cancel)};
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the FragmentManager has already restored the fragments under their
        // tags. They are therefore looked up first and are only created when the first one is
        // missing.
        fragments[0] = fm.findFragmentByTag(TAGS[0]);
        fragments[1] = fm.findFragmentByTag(TAGS[1]);
        if (fragments[0] == null) {
            fragments[0] = ValidOrderFragment.getInstance();
            fragments[1] = ValidNotOrderFragment.getInstance();
            fm.beginTransaction()
                    .add(R.id.fl_content, fragments[0], TAGS[0])
                    .add(R.id.fl_content, fragments[1], TAGS[1])
                    .commitNow();
        }
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        select(0);
    }

    private void select(int index) {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.colorPrimary : R.color.colorFontDark));
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        ft.commitNow();
        // Choosing the cancelled tab reloads its list every time the tab is selected.
        if (index == 1) ((ValidNotOrderFragment) fragments[index]).refreshData();
    }

    /**
     * e.g. 3 gives 有效订单(3), while 0 or less shows the plain label.
     */
    public void updateTab(int size) {
        tabs[0].setText(size > 0 ? "有效订单(" + size + ")" : "有效订单");
    }
}
