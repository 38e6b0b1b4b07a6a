/*
 * Loads the url extra in a WebView built in code and placed in the plain layout's content frame,
 * under a title bar with an empty title.
 */
package com.cyratix.taoguo.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cyratix.taoguo.R;

/** Shows the page at the "url" extra. */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitleBar("");
        WebView webView = new WebView(this);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
