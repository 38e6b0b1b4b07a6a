/*
 * A one-field form: it posts the trimmed pay password and, on success, shows the server message
 * and closes with a refresh flag for the caller.
 */
package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.UiUtil;

import java.util.HashMap;
import java.util.Map;

/** Sets the coin pay password on the server; returns result code 1000 with "isRefresh". */
public class ChangePayPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_password);
        initTitleBar("设置支付密码");
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    private void save() {
        Map<String, String> params = new HashMap<>();
        params.put("paypwd", ((EditText) findViewById(R.id.et_paypwd)).getText().toString().trim());
        // On a code other than 200, postForm shows the server message and this screen stays open,
        // so the user can try again.
        postForm("app/membercenter/set-paypwd", params, root -> {
            UiUtil.showToast(mContext, root.optString("message"));
            // The caller sees result code 1000 with isRefresh true only after a successful save.
            setResult(1000, new Intent().putExtra("isRefresh", true));
            finish();
        });
    }
}
