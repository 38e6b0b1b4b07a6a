/*
 * A screen whose only code passes its title to PlainActivity.
 */
package com.cyratix.taoguo.activity;

public class FruitBoxManageActivity extends PlainActivity {

    public FruitBoxManageActivity() {
        super("果筐管理");
    }
}
