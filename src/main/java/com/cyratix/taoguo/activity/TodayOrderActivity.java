package com.cyratix.taoguo.activity;

public class TodayOrderActivity extends BaseActivity {

    public void updateTab(int size) {
    }
}
