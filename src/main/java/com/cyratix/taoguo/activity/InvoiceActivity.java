package com.cyratix.taoguo.activity;

public class InvoiceActivity extends BaseActivity {
}
