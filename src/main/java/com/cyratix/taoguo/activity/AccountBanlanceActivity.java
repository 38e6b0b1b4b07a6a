/*
 * A screen whose only code passes its title to PlainActivity.
 */
package com.cyratix.taoguo.activity;

public class AccountBanlanceActivity extends PlainActivity {

    public AccountBanlanceActivity() {
        super("账户余额");
    }
}
