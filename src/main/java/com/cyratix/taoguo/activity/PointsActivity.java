/*
 * The points screen, only PlainActivity's title bar titled 我的积分.
 */
package com.cyratix.taoguo.activity;

public class PointsActivity extends PlainActivity {

    public PointsActivity() {
        super("我的积分");
    }
}
