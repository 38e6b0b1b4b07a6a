/*
 * Passes its title to PlainActivity and adds a static helper that starts this screen from any
 * Context.
 */
package com.cyratix.taoguo.activity;

import android.content.Context;
import android.content.Intent;

public class EditInfoActivity extends PlainActivity {

    public EditInfoActivity() {
        super("编辑资料");
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, EditInfoActivity.class));
    }
}
