/*
 * A screen whose only code passes its title to PlainActivity.
 */
package com.cyratix.taoguo.activity;

public class AddExtraInfoActivity extends PlainActivity {

    public AddExtraInfoActivity() {
        super("我的信息");
    }
}
