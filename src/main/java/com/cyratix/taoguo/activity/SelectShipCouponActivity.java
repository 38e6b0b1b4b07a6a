package com.cyratix.taoguo.activity;

public class SelectShipCouponActivity extends BaseActivity {
}
