/*
 * Plain screen titled 设置: only the shared title bar, whose back closes it.
 */
package com.cyratix.taoguo.activity;

public class UserSettingActivity extends PlainActivity {

    public UserSettingActivity() {
        super("设置");
    }
}
