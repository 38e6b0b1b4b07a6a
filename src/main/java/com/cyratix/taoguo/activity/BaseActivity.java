package com.cyratix.taoguo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyratix.taoguo.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: mContext is the activity itself, and the ButterKnife bindings are
 * made as soon as the layout is set and undone in onDestroy.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /** Whether the next load shows the loading dialog; only the first load does by default. */
    protected boolean isshow = true;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bind();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bind();
    }

    private void bind() {
        if (unbinder != null) unbinder.unbind();
        unbinder = ButterKnife.bind(this);
    }

    /** For the plain screens: title text in the shared title bar, back closes the screen. */
    protected void initTitleBar(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
