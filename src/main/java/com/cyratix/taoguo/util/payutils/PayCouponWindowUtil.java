/*
 * Runs the payment step for coupon purchases. It fetches the available payment methods, asks the
 * server for payment parameters for a chosen method and pay_sn, and passes the returned "data"
 * object to handlePayParam, which picks a channel helper that starts an Alipay or WeChat flow
 * through PayUtil. The class has no fields; every method is static and the Context is passed in
 * each call. PayUtil callback outcomes end in paySuccess, payFail or payCancel, which hide the
 * loading indicator and post a PayCouponResultEvent carrying the pay_sn on the default EventBus.
 * Callers subscribe to that event to learn the result.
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
import com.cyratix.taoguo.event.PayCouponResultEvent;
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

public class PayCouponWindowUtil {

    /**
     * The loading indicator is hidden here only when there is no connection, the request fails,
     * the code is not 200, parsing fails or no listener is given. When a listener is given, hiding
     * it is left to the listener.
     */
    public static void loadPayMethod(Context mContext, OnPayMethodListener onPayMethodListener) {
        // The connectivity check runs before any request. An offline device gets a toast at once,
        // and the indicator is hidden here because no callback will run to hide it.
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, mContext.getString(R.string.net_disconnect));
            UiUtil.hideLoading(mContext);
            return;
        }
        // This is a GET with no parameters. The body is read as {"code": ..., "data": [...]},
        // where data is an array of payment method objects.
        NetUtil.get(mContext, "app/buy/payment-list").execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                try {
                    JSONObject object = new JSONObject(body);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONArray data = object.optJSONArray("data");
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass lets Gson keep the generic element
                        // type. Without it, the list would hold Gson's generic map objects instead
                        // of PayMethodBean instances.
                        Type type = new TypeToken<List<PayMethodBean>>() {
                        }.getType();
                        List<PayMethodBean> payMethodBeanList = gson.fromJson(data.toString(), type);
                        if (onPayMethodListener!=null) {
                            onPayMethodListener.onGotPayMethodList(payMethodBeanList);
                        } else {
                            UiUtil.hideLoading(mContext);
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
     * Shows the loading indicator and posts pay_sn and payment_code to the pay endpoint. On code
     * 200 it passes the "data" object to handlePayParam, which chooses the channel. The indicator
     * is hidden as soon as any successful response arrives, before parsing and before a channel
     * helper runs.
     */
    public static void pay(Context mContext, String payMethod, String paySn) {

        UiUtil.showLoading(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("pay_sn", paySn);
        params.put("payment_code", payMethod);

        NetUtil.post(mContext, "app/buy/pay", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject json = new JSONObject(body);
                    int code = json.getInt("code");
                    if (code == 200) {
                        JSONObject data = json.optJSONObject("data");
                        PayCouponWindowUtil.handlePayParam(mContext, data);
                    } else if (code == 403) {
                        // A 403 reply shows the server's message and opens LoginActivity. Nothing
                        // here retries the payment after login.
                        UiUtil.showToast(mContext, json.getString("message"));
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        // getString throws if "message" is absent. The catch below then shows the
                        // network error toast instead.
                        UiUtil.showToast(mContext, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This catch handles a body that is not JSON and a body with no "code" field,
                    // because getInt throws for an absent key.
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
     * Dispatches on payment_code using exact, case-sensitive string matches. For example, "wxpay"
     * goes to doWxPay, while "un_wxpay", "yee_wxpay" and "icbc_wxpay" all share doThirdWxPay,
     * which receives the code as payMode. A code that matches no branch launches nothing and posts
     * no event.
     */
    public static void handlePayParam(Context mContext, JSONObject payParam) {
        final String payment_code = payParam.optString("payment_code");
        double amount = payParam.optDouble("amount");
        String pay_sn = payParam.optString("pay_sn");
        if (TextUtils.equals("alipay", payment_code)) {
            doAliPay(mContext, payParam);
        } else if (TextUtils.equals("wxpay", payment_code)) {
            doWxPay(mContext, payParam);
        } else if ("un_alipay".equals(payment_code)) {
            doUnionAliPay(mContext, payParam);
        } else if ("un_wxpay".equals(payment_code)) {
            doThirdWxPay(mContext, payParam,payment_code);
        } else if ("yee_wxpay".equals(payment_code)) {
            doThirdWxPay(mContext, payParam,payment_code);
        } else if ("yee_alipay".equals(payment_code)) {
            doEasyAliPay(mContext, payParam);
        } else if ("icbc_wxpay".equals(payment_code)) {
            doThirdWxPay(mContext, payParam,payment_code);
        } else if ("icbc_ali".equals(payment_code)) {
            doICBCAliPay(mContext, payParam,payment_code);
        }
    }

    /**
     * Unlike the other helpers, this one reads pay_param as a nested JSON object rather than
     * parsing it from a string. It passes only the object's zfb_data_package string to
     * PayUtil.payICBCAliPay.
     */
    private static void doICBCAliPay(Context mContext, JSONObject payParam, String type) {
        UiUtil.hideLoading(mContext);
        final String pay_sn = payParam.optString("pay_sn");
        payParam.optDouble("amount");
        // pay_sn is handed to CartUtil.savePay_sn before the payment flow starts, so the call
        // happens whichever callback fires later.
        CartUtil.savePay_sn(mContext, pay_sn);
        JSONObject pay_param = payParam.optJSONObject("pay_param");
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
     * Parses pay_param from a JSON string, takes its qr_code_rl value, URL-encodes it as UTF-8 and
     * appends it as the qrcode parameter of an alipays: URI. That URI is opened with ACTION_VIEW.
     */
    private static void doEasyAliPay(Context mContext, JSONObject payParam) {
        UiUtil.hideLoading(mContext);
        String pay_sn = payParam.optString("pay_sn");
        payParam.optDouble("amount");
        CartUtil.savePay_sn(mContext, pay_sn);
        String pay_param = payParam.optString("pay_param");

        try {
            JSONObject payParamJson = new JSONObject(pay_param);
            String qr_code_rl = payParamJson.optString("qr_code_rl");
            String encode = URLEncoder.encode(qr_code_rl, "UTF-8");

            // This path only opens the Alipay app through its URL scheme. It registers no
            // callback, so a result event (failure) is posted from here only when pay_param fails
            // to parse.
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
     * Shared by the three third-party WeChat codes. pay_param arrives as a JSON string and is
     * parsed here, then passed to PayUtil.payWxMiniPro along with pay_sn, amount, the payMode code
     * and is_logistics. If parsing fails, payFail is called directly without reaching PayUtil.
     */
    private static void doThirdWxPay(Context mContext, JSONObject payParam, String payMode) {
        UiUtil.hideLoading(mContext);
        final String pay_sn = payParam.optString("pay_sn");
        // optDouble returns NaN when amount is absent or not numeric, and that value is forwarded
        // unchanged.
        double amount = payParam.optDouble("amount");
        CartUtil.savePay_sn(mContext, pay_sn);
        String pay_param = payParam.optString("pay_param");
        String is_logistics = payParam.optString("is_logistics");
        PayUtil util = new PayUtil(mContext);
        try {
            JSONObject json = new JSONObject(pay_param);
            util.payWxMiniPro(json,pay_sn, amount, payMode, is_logistics,new PayUtil.WxPayCallBack() {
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
     * Parses pay_param and, when it contains appPayRequest, passes that string to
     * PayUtil.payAliPayMiniPro. Otherwise it shows the server's errMsg, or a fixed toast when
     * errMsg is also absent. That branch posts no result event.
     */
    private static void doUnionAliPay(Context mContext, JSONObject payParam) {
        UiUtil.hideLoading(mContext);
        final String pay_sn = payParam.optString("pay_sn");
        payParam.optDouble("amount");
        PayUtil util = new PayUtil(mContext);
        CartUtil.savePay_sn(mContext, pay_sn);
        String pay_param = payParam.optString("pay_param");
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
     * Native Alipay path: passes the top-level sign_str to PayUtil.payZfb. Unlike most helpers, it
     * neither hides the loading indicator up front nor saves pay_sn. The indicator is cleared only
     * when a callback reaches paySuccess, payFail or payCancel.
     */
    private static void doAliPay(Context mContext, JSONObject payParam) {
        final String pay_sn = payParam.optString("pay_sn");
        payParam.optDouble("amount");
        PayUtil util = new PayUtil(mContext);
        util.payZfb(payParam.optString("sign_str"), new PayUtil.ZfbPayCallBack() {
            @Override
            public void onSuccess() {
                PayCouponWindowUtil.paySuccess(mContext, pay_sn);
            }

            @Override
            public void onFailed(String error) {
                PayCouponWindowUtil.payFail(mContext, pay_sn);
            }

            @Override
            public void onCancel() {
                PayCouponWindowUtil.payCancel(mContext, pay_sn);
            }
        });
    }

    /**
     * Native WeChat path: copies seven fields from the top level of the object into a PayWxBean,
     * rather than from a nested pay_param. It then saves pay_sn and calls PayUtil.payWx. A missing
     * field does not stop the call, because optString returns an empty string and the bean is
     * still sent.
     */
    private static void doWxPay(Context mContext, JSONObject payParam) {
        final String pay_sn = payParam.optString("pay_sn");
        payParam.optDouble("amount");
        PayUtil util = new PayUtil(mContext);
        PayWxBean wxBean = new PayWxBean();
        wxBean.appId = payParam.optString("appid");
        wxBean.partnerId = payParam.optString("partnerid");
        wxBean.prepayId = payParam.optString("prepayid");
        wxBean.packageValue = payParam.optString("package");
        wxBean.noncestr = payParam.optString("noncestr");
        wxBean.timestamp = payParam.optString("timestamp");
        wxBean.sign = payParam.optString("sign");

        CartUtil.savePay_sn(mContext, pay_sn);

        util.payWx(wxBean, new PayUtil.WxPayCallBack() {
            @Override
            public void onSuccess() {
                PayCouponWindowUtil.paySuccess(mContext, pay_sn);
            }

            @Override
            public void onFailed(int errorCode) {
                PayCouponWindowUtil.payFail(mContext, pay_sn);
            }

            @Override
            public void onCancel() {
                PayCouponWindowUtil.payCancel(mContext, pay_sn);
            }
        });
    }


    /**
     * Success handler reached from the PayUtil callbacks and public for other callers. It hides
     * the indicator, shows a toast and posts a SUCCESS event with the pay_sn.
     */
    public static void paySuccess(Context context, String pay_sn) {
        UiUtil.hideLoading(context);
        UiUtil.showToast(context, "支付成功");
        EventBus.getDefault().post(new PayCouponResultEvent(PayCouponResultEvent.SUCCESS, pay_sn));
    }

    /**
     * Unlike paySuccess and payCancel, failure shows no toast here; the FAIL event is the only
     * signal.
     */
    public static void payFail(Context context, String pay_sn) {
        UiUtil.hideLoading(context);
        EventBus.getDefault().post(new PayCouponResultEvent(PayCouponResultEvent.FAIL, pay_sn));
    }

    /**
     * Reached from the PayUtil cancel callbacks. It shows a toast before posting the CANCEL event,
     * as paySuccess does for success.
     */
    public static void payCancel(Context context, String pay_sn) {
        UiUtil.hideLoading(context);
        UiUtil.showToast(context, "支付取消");
        EventBus.getDefault().post(new PayCouponResultEvent(PayCouponResultEvent.CANCEL, pay_sn));
    }
}
