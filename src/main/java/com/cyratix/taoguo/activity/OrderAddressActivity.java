package com.cyratix.taoguo.activity;

public class OrderAddressActivity extends BaseActivity {
}
