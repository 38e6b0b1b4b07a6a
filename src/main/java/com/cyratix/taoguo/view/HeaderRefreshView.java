/*
 * A pull-to-refresh header that shows one centered line of gray text and swaps it as the refresh
 * library reports each state: idle, ready to release, refreshing, and finished with success or
 * failure. The text view is protected so subclasses can restyle it.
 */
package com.cyratix.taoguo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * 下拉刷新头部：一行文字随下拉状态变化
 */
public class HeaderRefreshView extends FrameLayout implements IHeaderCallBack {
    protected final TextView tv_state;

    public HeaderRefreshView(Context context) {
        super(context);
        tv_state = new TextView(context);
        tv_state.setGravity(Gravity.CENTER);
        tv_state.setTextColor(Color.parseColor("#666666"));
        tv_state.setTextSize(13);
        // The row is fixed at 50dp, converted with the screen density, and fills the width.
        addView(tv_state, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
        // Sets the idle text right away, so the header shows text before the library sends its
        // first state.
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        tv_state.setText("下拉刷新");
    }

    @Override
    public void onStateReady() {
        tv_state.setText("释放刷新");
    }

    @Override
    public void onStateRefreshing() {
        tv_state.setText("正在刷新");
    }

    @Override
    public void onStateFinish(boolean success) {
        tv_state.setText(success ? "刷新完成" : "刷新失败");
    }
}
