/*
 * Plain screen titled 注册: only the shared title bar, whose back closes it.
 */
package com.cyratix.taoguo.activity;

public class RegisterActivity extends PlainActivity {

    public RegisterActivity() {
        super("注册");
    }
}
