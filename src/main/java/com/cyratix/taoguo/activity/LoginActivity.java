/*
 * A sign-in form: it posts mobile and password through postForm, stores the returned session id,
 * announces it with a LoginEvent and closes.
 */
package com.cyratix.taoguo.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.event.LoginEvent;
import com.cyratix.taoguo.util.CartUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the sign-in (a sign-in service is not rebuilt here): signs in at the shop server stand-in. */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar("登录");
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void login() {
        Map<String, String> params = new HashMap<>();
        // Mobile and password are sent as typed, without the trim the other forms apply.
        params.put("mobile", ((EditText) findViewById(R.id.et_mobile)).getText().toString());
        params.put("password", ((EditText) findViewById(R.id.et_password)).getText().toString());
        // Runs only on code 200. A missing data or session_id throws JSONException, which postForm
        // turns into the network-error toast, and the screen stays open.
        postForm("app/login/login", params, root -> {
            String sessionId = root.getJSONObject("data").getString("session_id");
            // The id is saved before the event is posted, so it is already stored when subscribers
            // receive the LoginEvent.
            CartUtil.saveSessionId(mContext, sessionId);
            EventBus.getDefault().post(new LoginEvent(sessionId));
            finish();
        });
    }
}
