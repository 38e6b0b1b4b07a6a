/*
 * Runs the payment step for goods orders and reports through PayResultEvent. loadPayMethod fetches
 * the payment methods for a given order_id. pay and paySaleAfterUnPay request payment parameters
 * from two different endpoints, and both feed the server's "data" object into handlePayParam.
 * handlePayParam first settles zero-amount and offline orders by posting an event directly.
 * Otherwise it dispatches on payment_code to a channel helper that drives PayUtil, whose callbacks
 * end in paySuccess, payFail or payCancel. Those hide the loading indicator and post the result
 * with the pay_sn on the default EventBus.
 */
package com.cyratix.taoguo.util.payutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.LoginActivity;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.bean.PayWxBean;
import com.cyratix.taoguo.event.PayResultEvent;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayGoodsWindowUtil {
    public static void loadPayMethod(Context mContext, String orderId, OnPayMethodListener onPayMethodListener) {

        // The connectivity check runs before the request. An offline device gets a toast, and the
        // indicator is hidden here because no network callback will run.
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, mContext.getString(R.string.net_disconnect));
            UiUtil.hideLoading(mContext);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        // Same endpoint as the coupon flow, but this request carries order_id as a parameter. The
        // body is read as {"code": ..., "data": [...]}.
        NetUtil.get(mContext, "app/buy/payment-list", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                try {
                    JSONObject object = new JSONObject(body);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONArray data = object.optJSONArray("data");
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass lets Gson keep the element type, so the
                        // list holds PayMethodBean objects rather than Gson's generic maps.
                        Type type = new TypeToken<List<PayMethodBean>>() {
                        }.getType();
                        List<PayMethodBean> payMethodBeanList = gson.fromJson(data.toString(), type);
                        // The indicator is hidden here only for non-200 codes, parse errors and
                        // request errors. On success it is left to the listener, and with no
                        // listener it stays as it is.
                        if (onPayMethodListener != null) {
                            onPayMethodListener.onGotPayMethodList(payMethodBeanList);
                        }
                    } else {
                        UiUtil.hideLoading(mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UiUtil.hideLoading(mContext);
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
            }
        });
    }

    public interface OnPayMethodListener {
        void onGotPayMethodList(List<PayMethodBean> payMethodList);
    }

    /**
     * Posts pay_sn and payment_code to the pay endpoint, then routes a code-200 "data" object
     * through handlePayParam. That means zero-amount and offline replies are settled without
     * launching any app.
     */
    public static void pay(Context mContext, String payMethod, String paySn) {
        UiUtil.showLoading(mContext);
        final Map<String, String> params = new HashMap<>();
        params.put("pay_sn", paySn);
        params.put("payment_code", payMethod);

        NetUtil.post(mContext, "app/buy/pay", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                // Hidden on every successful response before parsing, so a later channel helper
                // that never reaches a callback does not leave the indicator showing.
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject json = new JSONObject(body);
                    int code = json.getInt("code");
                    if (code == 200) {
                        JSONObject data = json.optJSONObject("data");
                        PayGoodsWindowUtil.handlePayParam(mContext, data);
                    } else if (code == 403) {
                        // A 403 reply shows the server's message and opens LoginActivity. The
                        // payment is not repeated afterwards.
                        UiUtil.showToast(mContext, json.getString("message"));
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        // A missing "message" makes getString throw. The catch below then shows
                        // the network error toast instead.
                        UiUtil.showToast(mContext, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This catch handles a non-JSON body and a missing "code", because getInt
                    // throws for an absent key.
                    UiUtil.showToast(mContext, mContext.getString(R.string.net_error));
                }


            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, mContext.getString(R.string.net_error));
            }
        });
    }

    /**
     * Zero-amount check first, then exact payment_code matching. For example,
     * {"payment_code":"wxpay","amount":0,"pay_sn":"A1"} posts SUCCESS with amount 0 and never
     * opens WeChat. {"payment_code":"offline","amount":12.5} skips the first branch and posts
     * OFFLINE with amount 12.5. A missing amount gives NaN, and NaN == 0 is false, so dispatch
     * continues on payment_code.
     */
    public static void handlePayParam(Context mContext, JSONObject data) {
        final String payment_code = data.optString("payment_code");
        double amount = data.optDouble("amount");
        final String pay_sn = data.optString("pay_sn");
        // This shortcut posts SUCCESS directly instead of calling paySuccess, so it shows no
        // toast, hides no indicator and saves no pay_sn.
        if (amount == 0 && !"offline".equals(payment_code)) {
            PayResultEvent event = new PayResultEvent(PayResultEvent.SUCCESS, pay_sn);
            event.amount = amount;
            EventBus.getDefault().post(event);
        } else {
            if (TextUtils.equals("alipay", payment_code)) {
                doAliPay(mContext, data);
            } else if (TextUtils.equals("wxpay", payment_code)) {
                doWxPay(mContext, data);
            } else if (TextUtils.equals("offline", payment_code)) {
                // An offline payment launches no app; the OFFLINE event carrying the amount is its
                // only outcome.
                PayResultEvent event = new PayResultEvent(PayResultEvent.OFFLINE, pay_sn);
                event.amount = amount;
                EventBus.getDefault().post(event);
            } else if ("un_alipay".equals(payment_code)) {
                doUnionAliPay(mContext, data);
            } else if ("un_wxpay".equals(payment_code)) {
                doThirdWxPay(mContext, data, payment_code);
            } else if ("yee_wxpay".equals(payment_code)) {
                doThirdWxPay(mContext, data, payment_code);
            } else if ("yee_alipay".equals(payment_code)) {
                doEasyAliPay(mContext, data);
            } else if ("icbc_wxpay".equals(payment_code)) {
                doThirdWxPay(mContext, data, payment_code);
            } else if ("icbc_ali".equals(payment_code)) {
                doICBCAliPay(mContext, data, payment_code);
            }
        }
    }

    /**
     * After-sale logistics payment: posts logistics_order_id and payment_method to the logistics
     * pay endpoint. The reply is handled as in pay, so its "data" goes through the same
     * zero-amount, offline and channel dispatch.
     */
    public static void paySaleAfterUnPay(Context mContext, String logitics_detale_id, String payMode) {
        UiUtil.showLoading(mContext);
        final Map<String, String> params = new HashMap<>();
        params.put("logistics_order_id", logitics_detale_id);
        params.put("payment_method", payMode);
        NetUtil.post(mContext, "app/logistics/logistics-pay", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject json = new JSONObject(body);
                    int code = json.getInt("code");
                    if (code == 200) {
                        JSONObject data = json.optJSONObject("data");
                        PayGoodsWindowUtil.handlePayParam(mContext, data);
                    } else if (code == 403) {
                        UiUtil.showToast(mContext, json.getString("message"));
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        // getString throws when "message" is absent. The catch below then shows
                        // the net_error toast instead.
                        UiUtil.showToast(mContext, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UiUtil.showToast(mContext, mContext.getString(R.string.net_error));
                }


            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, mContext.getString(R.string.net_error));
            }
        });
    }

    /**
     * Reads pay_param as a JSON string, takes qr_code_rl, URL-encodes it as UTF-8 and places it in
     * the qrcode parameter of an alipays: URI opened with ACTION_VIEW.
     */
    private static void doEasyAliPay(Context mContext, JSONObject data) {
        UiUtil.hideLoading(mContext);
        String pay_sn = data.optString("pay_sn");
        data.optDouble("amount");
        CartUtil.savePay_sn(mContext, pay_sn);
        String pay_param = data.optString("pay_param");

        try {
            JSONObject payParamJson = new JSONObject(pay_param);
            String qr_code_rl = payParamJson.optString("qr_code_rl");
            // Encoding turns characters such as '&' into escapes like "%26", so qr_code_rl stays a
            // single value inside the outer URI instead of splitting into extra parameters.
            String encode = URLEncoder.encode(qr_code_rl, "UTF-8");

            // This only opens the Alipay app through its URL scheme. No callback is registered, so
            // this path posts a result event only when pay_param fails to parse (failure).
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode="+encode));
            mContext.startActivity(intent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            payFail(mContext, pay_sn);
        }

    }

    /**
     * Reads pay_param as a nested JSON object, not a string, and sends only its zfb_data_package
     * to PayUtil.payICBCAliPay. pay_sn is saved before launching, so the save happens whatever
     * callback follows.
     */
    private static void doICBCAliPay(Context mContext, JSONObject data, String type) {
        UiUtil.hideLoading(mContext);
        final String pay_sn = data.optString("pay_sn");
        data.optDouble("amount");
        CartUtil.savePay_sn(mContext, pay_sn);
        JSONObject pay_param = data.optJSONObject("pay_param");
        String zfb_data_package = pay_param.optString("zfb_data_package");
        PayUtil util = new PayUtil(mContext);

        util.payICBCAliPay(zfb_data_package, new PayUtil.ZfbPayCallBack() {
            @Override
            public void onSuccess() {
                paySuccess(mContext, pay_sn);
            }

            @Override
            public void onFailed(String error) {
                payFail(mContext, pay_sn);
            }

            @Override
            public void onCancel() {
                payCancel(mContext, pay_sn);
            }
        });
    }

    /**
     * Shared by the un_wxpay, yee_wxpay and icbc_wxpay codes. It parses pay_param from a string
     * and hands it to PayUtil.payWxMiniPro with pay_sn, amount, the payMode code and is_logistics.
     * If parsing fails, payFail is called without reaching PayUtil.
     */
    private static void doThirdWxPay(Context mContext, JSONObject data, String payMode) {
        UiUtil.hideLoading(mContext);
        final String pay_sn = data.optString("pay_sn");
        // optDouble yields NaN for a missing or non-numeric amount. The value is forwarded as is
        // to payWxMiniPro.
        double amount = data.optDouble("amount");
        CartUtil.savePay_sn(mContext, pay_sn);
        String pay_param = data.optString("pay_param");
        // Read as a string and forwarded unchanged; optString gives an empty string when the key
        // is absent.
        String is_logistics = data.optString("is_logistics");
        PayUtil util = new PayUtil(mContext);

        try {
            JSONObject json = new JSONObject(pay_param);
            util.payWxMiniPro(json, pay_sn, amount, payMode, is_logistics, new PayUtil.WxPayCallBack() {
                @Override
                public void onSuccess() {
                    paySuccess(mContext, pay_sn);
                }

                @Override
                public void onFailed(int errorCode) {
                    payFail(mContext, pay_sn);
                }

                @Override
                public void onCancel() {
                    payCancel(mContext, pay_sn);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            payFail(mContext, pay_sn);
        }


    }

    /**
     * Parses pay_param and, when appPayRequest is present, passes that string to
     * PayUtil.payAliPayMiniPro.
     */
    private static void doUnionAliPay(Context mContext, JSONObject data) {
        UiUtil.hideLoading(mContext);
        final String pay_sn = data.optString("pay_sn");
        data.optDouble("amount");
        PayUtil util = new PayUtil(mContext);
        CartUtil.savePay_sn(mContext, pay_sn);
        String pay_param = data.optString("pay_param");
        try {
            JSONObject json = new JSONObject(pay_param);
            if (json.has("appPayRequest")) {
                String payRequest = json.optString("appPayRequest");
                util.payAliPayMiniPro(payRequest, new PayUtil.ZfbPayCallBack() {
                    @Override
                    public void onSuccess() {
                        paySuccess(mContext, pay_sn);

                    }

                    @Override
                    public void onFailed(String error) {
                        payFail(mContext, pay_sn);

                    }

                    @Override
                    public void onCancel() {
                        payCancel(mContext, pay_sn);
                    }
                });
            } else {
                // Without appPayRequest, only a toast is shown: the server's errMsg if present,
                // otherwise a fixed text. No result event is posted on this branch.
                if (json.has("errMsg")) {
                    String errMsg = json.optString("errMsg");
                    UiUtil.showToast(mContext, errMsg);
                } else {
                    UiUtil.showToast(mContext, "缺少请求支付参数");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            payFail(mContext, pay_sn);
        }

    }

    /**
     * Native Alipay path: passes the top-level sign_str to PayUtil.payZfb. It does not hide the
     * indicator up front or save pay_sn, so the indicator clears only when a callback reaches a
     * result handler.
     */
    private static void doAliPay(Context mContext, JSONObject data) {
        final String pay_sn = data.optString("pay_sn");
        data.optDouble("amount");
        PayUtil util = new PayUtil(mContext);
        util.payZfb(data.optString("sign_str"), new PayUtil.ZfbPayCallBack() {
            @Override
            public void onSuccess() {
                paySuccess(mContext, pay_sn);
            }

            @Override
            public void onFailed(String error) {
                payFail(mContext, pay_sn);
            }

            @Override
            public void onCancel() {
                payCancel(mContext, pay_sn);
            }
        });
    }

    /**
     * Native WeChat path: builds a PayWxBean from seven top-level fields of data, saves pay_sn,
     * then calls PayUtil.payWx. Absent fields become empty strings through optString and are sent
     * anyway.
     */
    private static void doWxPay(Context mContext, JSONObject data) {
        final String pay_sn = data.optString("pay_sn");
        data.optDouble("amount");
        PayUtil util = new PayUtil(mContext);
        PayWxBean wxBean = new PayWxBean();
        wxBean.appId = data.optString("appid");
        wxBean.partnerId = data.optString("partnerid");
        wxBean.prepayId = data.optString("prepayid");
        wxBean.packageValue = data.optString("package");
        wxBean.noncestr = data.optString("noncestr");
        wxBean.timestamp = data.optString("timestamp");
        wxBean.sign = data.optString("sign");

        CartUtil.savePay_sn(mContext, pay_sn);

        util.payWx(wxBean, new PayUtil.WxPayCallBack() {
            @Override
            public void onSuccess() {
                paySuccess(mContext, pay_sn);
            }

            @Override
            public void onFailed(int errorCode) {
                payFail(mContext, pay_sn);
            }

            @Override
            public void onCancel() {
                payCancel(mContext, pay_sn);
            }
        });
    }

     /**
      * Success handler for callback paths: hides the indicator, shows a toast and posts a SUCCESS
      * event with the pay_sn. Its event carries no amount, unlike the zero-amount shortcut in
      * handlePayParam.
      */
     public static void paySuccess(Context context, String pay_sn) {
        UiUtil.hideLoading(context);
        UiUtil.showToast(context, "支付成功");
        EventBus.getDefault().post(new PayResultEvent(PayResultEvent.SUCCESS, pay_sn));
    }

    /**
     * Failure posts a FAIL event without a toast, unlike success and cancel.
     */
    public static void payFail(Context context, String pay_sn) {
        UiUtil.hideLoading(context);
        EventBus.getDefault().post(new PayResultEvent(PayResultEvent.FAIL,pay_sn));
    }

    /**
     * Cancel handler: hides the indicator, shows a toast and posts a CANCEL event with the pay_sn.
     */
    public static void payCancel(Context context, String pay_sn) {
        UiUtil.hideLoading(context);
        UiUtil.showToast(context, "支付取消");
        EventBus.getDefault().post(new PayResultEvent(PayResultEvent.CANCEL,pay_sn ));
    }
}
