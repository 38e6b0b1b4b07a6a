/*
 * A screen whose only code passes its title to PlainActivity.
 */
package com.cyratix.taoguo.activity;

public class MyRedPackageActivity extends PlainActivity {

    public MyRedPackageActivity() {
        super("我的红包");
    }
}
