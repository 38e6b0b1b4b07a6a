/*
 * Plain screen titled 兑换详情: only the shared title bar, whose back closes it.
 */
package com.cyratix.taoguo.activity;

public class RedBagDetailActivity extends PlainActivity {

    public RedBagDetailActivity() {
        super("兑换详情");
    }
}
