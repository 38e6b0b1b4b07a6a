/*
 * A screen whose only code passes its title to PlainActivity.
 */
package com.cyratix.taoguo.activity;

public class MyCollectActivity extends PlainActivity {

    public MyCollectActivity() {
        super("我的收藏");
    }
}
