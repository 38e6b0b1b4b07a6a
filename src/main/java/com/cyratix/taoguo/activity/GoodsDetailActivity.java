/*
 * A screen whose only code passes its title to PlainActivity.
 */
package com.cyratix.taoguo.activity;

public class GoodsDetailActivity extends PlainActivity {

    public GoodsDetailActivity() {
        super("商品详情");
    }
}
