package com.cyratix.taoguo.activity;

import android.content.Context;
import android.content.Intent;

public class ShopNewActivity extends BaseActivity {

    public static void startActivity(Context context, String storeId) {
        context.startActivity(new Intent(context, ShopNewActivity.class).putExtra("store_id", storeId));
    }
}
