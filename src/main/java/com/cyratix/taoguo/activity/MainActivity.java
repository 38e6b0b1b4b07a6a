package com.cyratix.taoguo.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyratix.taoguo.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
