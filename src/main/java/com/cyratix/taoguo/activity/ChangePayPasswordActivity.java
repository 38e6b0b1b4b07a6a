package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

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
        String pwd = ((EditText) findViewById(R.id.et_paypwd)).getText().toString().trim();
        if (!pwd.equals(((EditText) findViewById(R.id.et_paypwd_again)).getText().toString().trim())) {
            UiUtil.showToast(mContext, "两次输入的密码不一致");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("paypwd", pwd);
        UiUtil.showLoading(mContext);
        NetUtil.post(mContext, "app/membercenter/set-paypwd", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                UiUtil.hideLoading(mContext);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(body);
                } catch (Exception ignored) {
                }
                if (obj != null && obj.optInt("code") == 200) {
                    UiUtil.showToast(mContext, obj.optString("message"));
                    setResult(1000, new Intent().putExtra("isRefresh", true));
                    finish();
                } else {
                    UiUtil.showToast(mContext, obj == null ? getString(R.string.net_error) : obj.optString("message"));
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }
}
