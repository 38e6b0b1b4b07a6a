package com.cyratix.taoguo.activity;

public class PreSellActivity extends BaseActivity {

    public static int pageSize = 10;

    public void refreshDataList() {
    }
}
