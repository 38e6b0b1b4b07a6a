/*
 * Subclasses implement the four-argument onSuccess and onErrorWithSafe, and the OkGo overrides
 * below filter what reaches them. On a session-invalid answer the stored session is cleared and
 * the loading dialog hidden before the onSidInvalid hook runs, which does nothing unless
 * overridden.
 */
package com.cyratix.taoguo.util.netutil;

import android.app.Activity;
import android.content.Context;

import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.lzy.okgo.callback.StringCallback;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Calls back only while its screen is alive. The server's session-invalid answer clears the stored
 * session and goes to {@link #onSidInvalid()} instead of onSuccess.
 */
public abstract class NetStringCallback extends StringCallback {
    public static final int CODE_SID_INVALID = 401;

    private final Context context;

    public NetStringCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(String body, Call call, Response response, boolean isFromCache);

    public abstract void onErrorWithSafe(Call call, Response response, Exception e);

    public void onSidInvalid() {
    }

    @Override
    public void onSuccess(String body, Call call, Response response) {
        // A finished screen drops the result entirely, including a session-invalid answer, so the
        // session is then not cleared.
        if (!isAlive()) {
            return;
        }
        if (isSidInvalid(body)) {
            CartUtil.clearSession(context);
            UiUtil.hideLoading(context);
            onSidInvalid();
            return;
        }
        // Always passes isFromCache as false.
        onSuccess(body, call, response, false);
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        if (isAlive()) {
            onErrorWithSafe(call, response, e);
        }
    }

    private boolean isAlive() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any context that is not an Activity, such as the application, counts as alive when it is
        // not null.
        return context != null;
    }

    private static boolean isSidInvalid(String body) {
        try {
            // A body that is not a JSON object, or has no "code", reads as valid and goes to
            // onSuccess.
            return new JSONObject(body).optInt("code") == CODE_SID_INVALID;
        } catch (Exception e) {
            return false;
        }
    }
}
