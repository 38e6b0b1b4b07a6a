package com.cyratix.taoguo.activity;

public class MyTracksActivity extends BaseActivity {
}
