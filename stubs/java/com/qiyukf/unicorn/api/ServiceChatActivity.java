// Stand-in for the QiYu customer-service SDK's chat screen: shows the session's title, where it
// was opened from and the product card sent with it. Opening it reads the unread messages.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceChatActivity extends Activity {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_SOURCE_TITLE = "source_title";
    static final String EXTRA_PRODUCT_TITLE = "product_title";
    static final String EXTRA_PRODUCT_DESC = "product_desc";

    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        addLine(title, 18);
        addLine(getIntent().getStringExtra(EXTRA_SOURCE_TITLE), 14);
        addLine(getIntent().getStringExtra(EXTRA_PRODUCT_TITLE), 14);
        addLine(getIntent().getStringExtra(EXTRA_PRODUCT_DESC), 14);
        setContentView(root);
        Unicorn.setUnreadCount(0);
    }

    /** The user taps a link in a message: the app's listener gets it, with this screen as context. */
    public void clickLink(String url) {
        if (Unicorn.options != null && Unicorn.options.onMessageItemClickListener != null) {
            Unicorn.options.onMessageItemClickListener.onURLClicked(this, url);
        }
    }

    private void addLine(String text, int sp) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(sp);
        root.addView(tv);
    }
}
