/*
 * Reports the outcome of a client-side payment to the server and turns the server's answer into a
 * success or failure callback. syncPayResult picks an endpoint from the payment mode via chooseUrl
 * and posts the caller's params. syncAliPayResult builds its params from three fields of the
 * Alipay result object and posts them to a fixed endpoint. Both check connectivity first; when
 * offline they send nothing and never call the listener. A code of 200 means success, while any
 * other code, an unparsable body or a network error becomes onFailed with result code 0.
 */
package com.cyratix.taoguo.util.netutil;

import android.content.Context;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.payutils.PayUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncPayResultUtil {
    /**
     * mode is expected to be one of the PayUtil flags; chooseUrl maps any other value to the
     * WeChat query endpoint.
     */
    public static void syncPayResult(final Context mContext, Map<String, String> params, int mode, final OnSyncPayResultListener syncPayResultListener) {
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.hideLoading(mContext);
            UiUtil.showToast(mContext, mContext.getString(R.string.net_disconnect));
            return;
        }

        // params are posted unchanged; only the URL depends on mode.
        NetUtil.post(mContext, chooseUrl(mode), params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isSafe) {
                // Loading is hidden before parsing, so it clears on every server reply, whether
                // success or failure.
                UiUtil.hideLoading(mContext);

                try {
                    JSONObject root = new JSONObject(body);
                    int code = root.optInt("code");

                    if (syncPayResultListener != null) {
                        // A missing code reads as 0 through optInt and is reported as a failure
                        // with the fixed message.
                        if (code == 200) {
                            syncPayResultListener.onSuccess();
                        } else {
                            syncPayResultListener.onFailed(0, "支付失败");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is reported with the same message and code as a non-200
                    // reply, so callers cannot tell them apart.
                    e.printStackTrace();
                    if (syncPayResultListener != null) {
                        syncPayResultListener.onFailed(0, "支付失败");
                    }
                }
            }

            // On network errors the loading indicator is hidden and the listener hears of a
            // failure with the network error message.
            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                if (syncPayResultListener != null) {
                    syncPayResultListener.onFailed(0, mContext.getString(R.string.net_error));
                }
            }
        });
    }

    /**
     * 同步支付宝支付结果到服务端
     * @param mContext
     * @param payResultJSONObject
     * @param syncPayResultListener
     */
    public static void syncAliPayResult(final Context mContext, JSONObject payResultJSONObject, final OnSyncPayResultListener syncPayResultListener) {
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.hideLoading(mContext);
            UiUtil.showToast(mContext, mContext.getString(R.string.net_disconnect));
            return;
        }

        // Missing fields in the Alipay result become empty strings through optString rather than
        // being left out.
        Map<String, String> params = new HashMap<>();
        params.put("resultStatus", payResultJSONObject.optString("resultStatus"));
        params.put("result", payResultJSONObject.optString("result"));
        params.put("memo", payResultJSONObject.optString("memo"));
        NetUtil.post(mContext, "app/notifyreturn/alipayreturn", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isSafe) {

                // This success path does not hide the loading indicator, unlike syncPayResult;
                // only the error path below does.
                try {
                    JSONObject root = new JSONObject(body);
                    if (syncPayResultListener != null) {
                        if (root.optInt("code") == 200) {
                            syncPayResultListener.onSuccess();
                        } else {
                            syncPayResultListener.onFailed(0, "支付失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (syncPayResultListener != null) {
                        syncPayResultListener.onFailed(0, "支付失败");
                    }
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                if (syncPayResultListener != null) {
                    syncPayResultListener.onFailed(0, mContext.getString(R.string.net_error));
                }
            }
        });
    }


    /**
     * 简单做个状态映射
     * @param mode
     * @return
     */
    private static String chooseUrl(int mode) {
        // The initial value acts as the default, so any mode without a case gets the WeChat query
        // endpoint.
        String url = "app/notifyreturn/wxpay_order_query";
        switch (mode) {
            case PayUtil.FLAG_WX://微信
                url = "app/notifyreturn/wxpay_order_query";
                break;
            // The cases fall through, so both union flags share one endpoint; for example,
            // FLAG_UNION_ZFB yields "app/notifyreturn/union-pay".
            case PayUtil.FLAG_UNION_WX://银联
            case PayUtil.FLAG_UNION_ZFB:
                url = "app/notifyreturn/union-pay";
                break;
            case PayUtil.FLAG_YEE_WX://易宝
                url = "app/notifyreturn/yee-pay";
                break;
            case PayUtil.FLAG_ICBC_WX://工行
            // Likewise, both ICBC flags map to the same ICBC endpoint.
            case PayUtil.FLAG_ICBC_ZFB:
                url = "app/notifyreturn/icbc-pay";
                break;
        }
        return url;
    }

    /**
     * This class only ever passes 0 as resultCode, so callers distinguish failures only by the
     * message: the fixed failure text or the network-error string.
     */
    public interface OnSyncPayResultListener {
        void onSuccess();

        void onFailed(int resultCode, String message);
    }
}
