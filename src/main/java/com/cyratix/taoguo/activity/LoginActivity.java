package com.cyratix.taoguo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.event.LoginEvent;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/** Stand-in for the sign-in (a sign-in service is not rebuilt here): signs in at the shop server stand-in. */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar("登录");
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", ((EditText) findViewById(R.id.et_mobile)).getText().toString());
        params.put("password", ((EditText) findViewById(R.id.et_password)).getText().toString());
        UiUtil.showLoading(mContext);
        NetUtil.post(mContext, "app/login/login", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject root = new JSONObject(body);
                    if (root.optInt("code") != 200) {
                        UiUtil.showToast(mContext, root.optString("message"));
                        return;
                    }
                    String sessionId = root.getJSONObject("data").getString("session_id");
                    CartUtil.saveSessionId(mContext, sessionId);
                    EventBus.getDefault().post(new LoginEvent(sessionId));
                    finish();
                } catch (JSONException e) {
                    UiUtil.showToast(mContext, getString(R.string.net_error));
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
