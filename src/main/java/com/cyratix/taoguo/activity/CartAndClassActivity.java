/*
 * A screen whose only code passes its title to PlainActivity.
 */
package com.cyratix.taoguo.activity;

public class CartAndClassActivity extends PlainActivity {

    public CartAndClassActivity() {
        super("购物车");
    }
}
