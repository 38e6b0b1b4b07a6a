package com.cyratix.taoguo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of the app's screens: mContext is the activity itself, and the ButterKnife bindings are
 * made as soon as the layout is set and undone in onDestroy.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /** Whether the next load shows the loading dialog; only the first load does by default. */
    protected boolean isshow = true;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bind();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bind();
    }

    private void bind() {
        if (unbinder != null) unbinder.unbind();
        unbinder = ButterKnife.bind(this);
    }

    protected interface OnData {
        void onData(JSONObject root) throws JSONException;
    }

    /** For the app's added screens: a form post behind the loading dialog; 200 goes to onData, another code shows its message. */
    protected void postForm(String path, Map<String, String> params, final OnData onData) {
        UiUtil.showLoading(mContext);
        NetUtil.post(mContext, path, params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject root = new JSONObject(body);
                    if (root.optInt("code") == 200) {
                        onData.onData(root);
                    } else {
                        UiUtil.showToast(mContext, root.optString("message"));
                    }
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

    /** For the plain screens: title text in the shared title bar, back closes the screen. */
    protected void initTitleBar(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
