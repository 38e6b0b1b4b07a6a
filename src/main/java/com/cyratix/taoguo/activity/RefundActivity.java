/*
 * Plain screen titled 退款/售后: only the shared title bar, whose back closes it.
 */
package com.cyratix.taoguo.activity;

public class RefundActivity extends PlainActivity {

    public RefundActivity() {
        super("退款/售后");
    }
}
