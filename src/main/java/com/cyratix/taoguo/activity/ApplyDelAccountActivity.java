/*
 * Passes its title to PlainActivity and adds a static helper that starts this screen from any
 * Context.
 */
package com.cyratix.taoguo.activity;

import android.content.Context;
import android.content.Intent;

public class ApplyDelAccountActivity extends PlainActivity {

    public ApplyDelAccountActivity() {
        super("注销账户");
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ApplyDelAccountActivity.class));
    }
}
