package com.cyratix.taoguo.activity;

import android.os.Bundle;

import com.cyratix.taoguo.R;

/** A screen that shows only the shared title bar with its title and back. */
public abstract class PlainActivity extends BaseActivity {
    private final String title;

    protected PlainActivity(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitleBar(title);
    }
}
