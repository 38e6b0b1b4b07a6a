/*
 * A screen whose only code passes its title to PlainActivity.
 */
package com.cyratix.taoguo.activity;

public class GoodsEvaluationActivity extends PlainActivity {

    public GoodsEvaluationActivity() {
        super("评价晒单");
    }
}
