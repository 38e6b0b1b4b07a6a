/*
 * A variant of the pull-to-refresh header with white text and a background color the caller
 * chooses.
 */
package com.cyratix.taoguo.view;

import android.content.Context;
import android.graphics.Color;

/**
 * 个人中心的下拉刷新头部：背景色可设，文字为白色
 */
public class HeaderRefreshViewPer extends HeaderRefreshView {

    public HeaderRefreshViewPer(Context context) {
        super(context);
        // Runs after the parent constructor, so white replaces the gray set there.
        tv_state.setTextColor(Color.WHITE);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }
}
