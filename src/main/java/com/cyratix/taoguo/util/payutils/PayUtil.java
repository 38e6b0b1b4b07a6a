/*
 * Starts a single payment through the WeChat app, a WeChat mini program, the Alipay SDK or a
 * unified pay plugin, then receives the outcome as a PayEvent delivered on the main thread by
 * EventBus. onPayCallBack maps each channel's result code to the caller's WxPayCallBack or
 * ZfbPayCallBack. For most successes it first confirms the order with the server through
 * SyncPayResultUtil before reporting success. The constructor registers the instance on EventBus.
 * It unregisters after handling its first PayEvent, and at most early failure returns, so later
 * events no longer reach that instance. The callback fields are shared state: the pay methods
 * write them, and the event handler and server listeners read them later.
 */
package com.cyratix.taoguo.util.payutils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.cyratix.taoguo.bean.PayWxBean;
import com.cyratix.taoguo.event.PayEvent;
import com.cyratix.taoguo.util.AppInstallUtil;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.LogUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.util.netutil.SyncPayResultUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {
    /**
     * Channel tags carried in PayEvent.type; even values name WeChat routes and odd values Alipay
     * routes, and handlePaySuccess uses the same split to choose which callback to notify.
     */
    public static final int FLAG_WX = 0;
    public static final int FLAG_ZFB = 1;
    public static final int FLAG_UNION_WX = 2;
    public static final int FLAG_UNION_ZFB = 3;
    public static final int FLAG_YEE_WX = 4;
    public static final int FLAG_YEE_ZFB = 5;
    public static final int FLAG_ICBC_WX = 6;
    public static final int FLAG_ICBC_ZFB = 7;

    /**
     * Failure reasons passed to WxPayCallBack.onFailed; the Alipay callback gets a text message
     * instead of a code.
     */
    public static final int TYPE_WX_FAILED_NET_ERROR = 1;
    public static final int TYPE_WX_FAILED_PAY_FAILED = 2;
    public static final int TYPE_WX_FAILED_NO_INSTALL = 3;
    public static final int TYPE_WX_FAILED_NO_SUPPORT = 4;


    /**
     * Created in the constructor and used for the install and version checks and for every sendReq
     * to WeChat.
     */
    public IWXAPI msgApi;
    private Context context;
    /**
     * Pay methods overwrite these only after their checks pass; early failures notify the passed
     * callback directly and leave the stored one untouched.
     */
    public WxPayCallBack wxPayCallBack;
    public ZfbPayCallBack zfbPayCallBack;
    private UnifyPayPlugin payPlugin;
    /**
     * Static, so shared by every instance; onPayCallBack clears it on each event it receives.
     */
    public static boolean isPaying;

    /**
     * The context must be an Activity if payZfb or payICBCAliPay will be used, because both cast
     * it to build a PayTask.
     */
    public PayUtil(Context context) {
        this.context = context;
        // Registration is undone in onPayCallBack, in the payWx catch block, or at the early
        // returns of payWx, payWxMiniPro and payAliPayMiniPro.
        EventBus.getDefault().register(this);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        // 将应用的appid注册到微信
        msgApi.registerApp("YOUR_WX_APP_ID");
        // Shared plugin instance, used only by payAliPayMiniPro.
        payPlugin = UnifyPayPlugin.getInstance(context);
    }

    /**
     * Lets a caller attach a callback without starting a payment; any later pay call replaces it.
     */
    public void setWxPayCallBack(WxPayCallBack callBack) {
        this.wxPayCallBack = callBack;
    }

    public void setZfbPayCallBack(ZfbPayCallBack callBack) {
        this.zfbPayCallBack = callBack;
    }

    /**
     * Runs three checks in order: network, WeChat installed, and WeChat API level at least
     * Build.PAY_SUPPORTED_SDK_INT. Each failure shows a toast, reports its TYPE code if a callback
     * was given, and unregisters, so this instance will ignore any later PayEvent.
     */
    public void payWx(PayWxBean bean, WxPayCallBack callBack) {
        if (!NetUtil.isConnect(context)) {
            UiUtil.showToast(context, "支付失败请检查您的网络");
            if (callBack != null) {
                callBack.onFailed(TYPE_WX_FAILED_NET_ERROR);
            }
            EventBus.getDefault().unregister(this);
            return;
        }
        // 检测是否安装了微信app
        if (!msgApi.isWXAppInstalled()) {
            UiUtil.showToast(context, "您还没有安装微信，请先下载微信客户端");
            if (callBack != null) {
                callBack.onFailed(TYPE_WX_FAILED_NO_INSTALL);
            }
            EventBus.getDefault().unregister(this);
            return;
        }
        // 检测微信某些接口版本是否支持
        if (msgApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            UiUtil.showToast(context, "请升级您的微信客户端以支持支付");
            if (callBack != null) {
                callBack.onFailed(TYPE_WX_FAILED_NO_SUPPORT);
            }
            EventBus.getDefault().unregister(this);
            return;
        }
        this.wxPayCallBack = callBack;
        // The WeChat pay page is launched by the msgApi.sendReq call inside the log message on the
        // next lines; that log statement also repeats registerApp. Removing or rewriting the log
        // line would stop the payment from starting.
        try {
            // Every field is copied from the server-provided bean unchanged; the sign must match
            // these exact values, so none may be altered here.
            PayReq request = new PayReq();
            request.appId = bean.appId;
            request.partnerId = bean.partnerId;
            request.prepayId = bean.prepayId;
            request.packageValue = bean.packageValue;
            request.nonceStr = bean.noncestr;
            request.timeStamp = bean.timestamp;
            request.sign = bean.sign;
            LogUtil.e("微信支付发起请求", "注册状态：" + msgApi.registerApp("YOUR_WX_APP_ID") + ", 调起支付页面状态：" + msgApi.sendReq(request));
            LogUtil.e("微信支付发起请求", "appId:" + request.appId + ",sign:" + request.sign + ",package:" + request.packageValue);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showToast(context, "支付失败");
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * payV2 blocks until the user finishes in Alipay, so it runs on a new thread. The result map
     * is posted as a PayEvent, and ThreadMode.MAIN brings it back to onPayCallBack on the main
     * thread.
     */
    public void payZfb(final String orderInfo, ZfbPayCallBack callBack) {
        this.zfbPayCallBack = callBack;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // If context is not an Activity this cast throws on the worker thread, and no
                // event is posted.
                PayTask payTask = new PayTask((Activity) context);
                Map<String, String> result = payTask.payV2(orderInfo, false);
                EventBus.getDefault().post(new PayEvent(FLAG_ZFB, result));
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Same flow as payZfb, but tagging the event FLAG_ICBC_ZFB makes onPayCallBack confirm success
     * with handlePaySuccess by pay_sn instead of handleAliPaySuccess.
     */
    public void payICBCAliPay(final String orderInfo, ZfbPayCallBack callBack) {
        this.zfbPayCallBack = callBack;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask((Activity) context);
                Map<String, String> result = payTask.payV2(orderInfo, false);
                EventBus.getDefault().post(new PayEvent(FLAG_ICBC_ZFB, result));
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Checks network and WeChat installation but not the API level. It then needs miniuser and
     * minipath in wxBean and launches the mini program; the result must come back later as a
     * PayEvent.
     */
    public void payWxMiniPro(JSONObject wxBean, String paySn, Double amount, String payCode, String isLogistics, WxPayCallBack callBack) {
        if (!NetUtil.isConnect(context)) {
            UiUtil.showToast(context, "支付失败请检查您的网络");
            if (callBack != null) {
                callBack.onFailed(TYPE_WX_FAILED_NET_ERROR);
            }
            EventBus.getDefault().unregister(this);
            return;
        }
        // 检测是否安装了微信app
        if (!msgApi.isWXAppInstalled()) {
            UiUtil.showToast(context, "您还没有安装微信，请先下载微信客户端");
            if (callBack != null) {
                callBack.onFailed(TYPE_WX_FAILED_NO_INSTALL);
            }
            EventBus.getDefault().unregister(this);
            return;
        }

        // optString returns an empty string for a missing key, so the isEmpty test below covers
        // both missing and empty values.
        String miniUser = wxBean.optString("miniuser");
        String miniPath = wxBean.optString("minipath");

        // A missing mini program path is reported with TYPE_WX_FAILED_NO_INSTALL, the same code as
        // a missing WeChat app.
        if (TextUtils.isEmpty(miniUser) || TextUtils.isEmpty(miniPath)) {
            UiUtil.showToast(context, "无法调起小程序，请联系工作人员配置支付路径");
            if (callBack != null) {
                callBack.onFailed(TYPE_WX_FAILED_NO_INSTALL);
            }
            EventBus.getDefault().unregister(this);
            return;
        }

        this.wxPayCallBack = callBack;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniUser; // 填小程序原始id
        // Values are appended as they are; for example minipath "pages/pay", paySn "A1", amount
        // 12.5, payCode "x" and isLogistics "0" give
        // "pages/pay?pay_sn=A1&amounts=12.5&pay_code=x&is_logistics=0". A null amount becomes the
        // text "null".
        req.path = miniPath + "?pay_sn=" + paySn + "&amounts=" + amount
                + "&pay_code=" + payCode + "&is_logistics=" + isLogistics;     //拉起小程序页面的可带参路径
        req.miniprogramType = NetUtil.WX_LAUNCH_MINI_TYPE;// 可选打开 开发版，体验版和正式版
        // No unregister on this path; the instance stays registered until a PayEvent arrives.
        msgApi.sendReq(req);
    }

    /**
     * Only checks that Alipay is installed. A failure here reaches the callback as the message
     * "未安装支付宝".
     */
    public void payAliPayMiniPro(String payData, ZfbPayCallBack callBack) {
        if (!AppInstallUtil.isAliPayInstalled(context)) {
            UiUtil.showToast(context, "您还没有安装支付宝，请先下载支付宝客户端");
            if (callBack != null) {
                callBack.onFailed("未安装支付宝");
            }
            EventBus.getDefault().unregister(this);
            return;
        }
        this.zfbPayCallBack = callBack;
        UnifyPayRequest request = new UnifyPayRequest();
        request.payChannel = "04";
        request.payData = payData;
        payPlugin.sendPayRequest(request);
    }

    /**
     * Dispatches by event.type. A code missing from a switch, or a null callback for that channel,
     * produces no callback at all. The unregister at the end runs for every event, including types
     * with no branch such as FLAG_YEE_ZFB, so only the first event counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayCallBack(PayEvent event) {
        isPaying = false;
        // ERR_OK goes to server confirmation, ERR_COMM to failure and ERR_USER_CANCEL to cancel;
        // other codes such as ERR_AUTH_DENIED notify no one.
        if (event.type == FLAG_WX) {
            if (wxPayCallBack != null) {
                switch (event.code) {
                    case BaseResp.ErrCode.ERR_OK://回调成功
                        handlePaySuccess(FLAG_WX);
                        break;
                    case BaseResp.ErrCode.ERR_COMM://回调失败
                        wxPayCallBack.onFailed(TYPE_WX_FAILED_PAY_FAILED);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL://取消
                        wxPayCallBack.onCancel();
                        break;
                }
            }
        } else if (event.type == FLAG_ZFB || event.type == FLAG_ICBC_ZFB) {//支付宝
            if (zfbPayCallBack != null) {
                // Rebuilds the result map as lenient JSON text. For example, entries
                // resultStatus=9000 and memo="" become "resultStatus:'9000',memo:''," and then,
                // after the trailing comma is cut, "{resultStatus:'9000',memo:''}", which org.json
                // accepts. An empty map leaves "", and a value containing a quote breaks the text;
                // both throw JSONException, caught below, with no callback.
                String resultInfo = "";// 同步返回需要验证的信息
                for (Map.Entry<String, String> entry : event.info.entrySet()) {
                    resultInfo += entry.getKey() + ":'" + entry.getValue() + "',";
                }
                if (resultInfo.length() > 0) {
                    resultInfo = "{" + resultInfo.substring(0, resultInfo.length() - 1) + "}";
                }
                LogUtil.e("支付宝返回", resultInfo);
                try {
                    JSONObject resultObj = new JSONObject(resultInfo);
                    // optInt turns the string "9000" into 9000; a missing or non-numeric status
                    // gives 0 and falls to the default failure branch.
                    int resultStatus = resultObj.optInt("resultStatus");
                    switch (resultStatus) {
                        case 9000:
                            // Direct Alipay success is verified from the full result object. ICBC
                            // success is verified by pay_sn only.
                            if (event.type == FLAG_ZFB) {
                                handleAliPaySuccess(resultObj);
                            } else {
                                handlePaySuccess(FLAG_ICBC_ZFB);
                            }
                            break;
                        case 6001:
                            zfbPayCallBack.onCancel();
                            break;
                        default:
                            // Direct Alipay failures pass Alipay's memo text, which may be empty;
                            // ICBC failures use a fixed message.
                            if (event.type == FLAG_ZFB) {
                                zfbPayCallBack.onFailed(resultObj.optString("memo"));
                            } else {
                                zfbPayCallBack.onFailed("支付失败");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (event.type == FLAG_UNION_WX) {
            if (wxPayCallBack != null) {
                switch (event.code) {
                    case 0:
                        wxPayCallBack.onFailed(TYPE_WX_FAILED_PAY_FAILED);
                        break;
                    case 1:
                        handlePaySuccess(FLAG_UNION_WX);
                        break;
                    case -1:
                        wxPayCallBack.onCancel();
                        break;
                }
            }
        } else if (event.type == FLAG_UNION_ZFB) {
            // The union Alipay route uses its own codes: 100 is success, 10000 failure and 1000
            // cancel.
            if (zfbPayCallBack != null) {
                switch (event.code) {
                    case 100:
                        handlePaySuccess(FLAG_UNION_ZFB);
                        break;
                    case 10000:
                        zfbPayCallBack.onFailed("支付失败");
                        break;
                    case 1000:
                        zfbPayCallBack.onCancel();
                        break;
                }
            }
        } else if (event.type == FLAG_YEE_WX) {
            if (wxPayCallBack != null) {
                switch (event.code) {
                    case 0:
                        wxPayCallBack.onFailed(TYPE_WX_FAILED_PAY_FAILED);
                        break;
                    case 1:
                        handlePaySuccess(FLAG_YEE_WX);
                        break;
                    case -1:
                        wxPayCallBack.onCancel();
                        break;
                }
            }
        } else if (event.type == FLAG_ICBC_WX) {
            if (wxPayCallBack != null) {
                switch (event.code) {
                    case 0:
                        wxPayCallBack.onFailed(TYPE_WX_FAILED_PAY_FAILED);
                        break;
                    case 1:
                        handlePaySuccess(FLAG_ICBC_WX);
                        break;
                    case -1:
                        wxPayCallBack.onCancel();
                        break;
                }
            }
        }
        // Unregistering here does not stop the server listeners started above; they still hold
        // this instance and call its callback fields later.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The callback hears of success only after SyncPayResultUtil verifies the parsed Alipay
     * result; a verification failure forwards the server's message.
     */
    private void handleAliPaySuccess(JSONObject resultObj) {
        SyncPayResultUtil.syncAliPayResult(context, resultObj, new SyncPayResultUtil.OnSyncPayResultListener() {
            @Override
            public void onSuccess() {
                zfbPayCallBack.onSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                zfbPayCallBack.onFailed(msg);
            }
        });
    }

    /**
     * Sends the pay_sn stored by CartUtil, and uses payType only to pick which callback hears the
     * server's answer. FLAG_ZFB and FLAG_YEE_ZFB have no case in the Alipay branches, so those
     * types would notify no one. WeChat routes collapse any server message into
     * TYPE_WX_FAILED_PAY_FAILED.
     */
    private void handlePaySuccess(int payType) {
        Map<String, String> param = new HashMap<>();
        param.put("pay_sn", CartUtil.getPay_sn(context));
        SyncPayResultUtil.syncPayResult(context, param, payType, new SyncPayResultUtil.OnSyncPayResultListener() {
            @Override
            public void onSuccess() {
                switch (payType) {
                    case FLAG_WX:
                    case FLAG_UNION_WX:
                    case FLAG_YEE_WX:
                    case FLAG_ICBC_WX:
                        if (wxPayCallBack != null) {
                            wxPayCallBack.onSuccess();
                        }
                        break;
                    case FLAG_UNION_ZFB:
                    case FLAG_ICBC_ZFB:
                        if (zfbPayCallBack != null) {
                            zfbPayCallBack.onSuccess();
                        }
                        break;
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                switch (payType) {
                    case FLAG_WX:
                    case FLAG_UNION_WX:
                    case FLAG_YEE_WX:
                    case FLAG_ICBC_WX:
                        if (wxPayCallBack != null) {
                            wxPayCallBack.onFailed(TYPE_WX_FAILED_PAY_FAILED);
                        }
                        break;
                    case FLAG_UNION_ZFB:
                    case FLAG_ICBC_ZFB:
                        if (zfbPayCallBack != null) {
                            zfbPayCallBack.onFailed(msg);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Queries the WeChat order by pay_sn with a GET; a code of 200 means success and anything else
     * means failure. Network errors and unparseable bodies notify no callback.
     */
    private void handleWxPaySuccess() {
        Map<String, String> param = new HashMap<>();
        param.put("pay_sn", CartUtil.getPay_sn(context));
        NetUtil.get(context, "app/notifyreturn/wxpay_order_query", param)
                .execute(new NetStringCallback(context) {
                    @Override
                    public void onSuccess(String body, Call call, Response response, boolean fromCache) {
                        try {
                            JSONObject object = new JSONObject(body);
                            int code = object.optInt("code");
                            if (code == 200) {
                                wxPayCallBack.onSuccess();
                            } else {
                                wxPayCallBack.onFailed(TYPE_WX_FAILED_PAY_FAILED);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {
                    }
                });
    }

    /**
     * Shows the loading indicator and waits 1000 ms before asking the server. new Handler() binds
     * to the calling thread's Looper, so this must run on a Looper thread such as the main thread.
     */
    private void handleUnionPaySuccess(final int flag) {
        UiUtil.showLoading(context);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synUnionPayResult(flag);
            }
        }, 1000);
    }

    /**
     * Both the success and the error path hide the loading indicator shown by
     * handleUnionPaySuccess. Only FLAG_UNION_WX and FLAG_UNION_ZFB produce a callback, and a
     * network error produces none.
     */
    private void synUnionPayResult(final int flag) {
        Map<String, String> param = new HashMap<>();
        param.put("pay_sn", CartUtil.getPay_sn(context));
        NetUtil.post(context, "app/notifyreturn/union-pay", param)
                .execute(new NetStringCallback(context) {
                    @Override
                    public void onSuccess(String body, Call call, Response response, boolean fromCache) {
                        UiUtil.hideLoading(context);
                        try {
                            JSONObject object = new JSONObject(body);
                            int code = object.optInt("code");
                            if (code == 200) {
                                if (flag == FLAG_UNION_WX) {
                                    if (wxPayCallBack != null) {
                                        wxPayCallBack.onSuccess();
                                    }
                                } else if (flag == FLAG_UNION_ZFB) {
                                    if (zfbPayCallBack != null) {
                                        zfbPayCallBack.onSuccess();
                                    }
                                }
                            } else {
                                if (flag == FLAG_UNION_WX) {
                                    if (wxPayCallBack != null) {
                                        wxPayCallBack.onFailed(TYPE_WX_FAILED_PAY_FAILED);
                                    }
                                } else if (flag == FLAG_UNION_ZFB) {
                                    if (zfbPayCallBack != null) {
                                        zfbPayCallBack.onFailed("平台支付失败");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {
                        UiUtil.hideLoading(context);
                    }
                });
    }

    /**
     * Same 1000 ms delayed check as the union route, against the Yee endpoint.
     */
    private void handleYeePaySuccess(final int flag) {
        UiUtil.showLoading(context);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synYeePayResult(flag);
            }
        }, 1000);
    }

    /**
     * Only FLAG_YEE_WX is acted on; any other flag just hides the loading indicator after the
     * request.
     */
    private void synYeePayResult(final int flag) {
        Map<String, String> param = new HashMap<>();
        param.put("pay_sn", CartUtil.getPay_sn(context));
        NetUtil.post(context, "app/notifyreturn/yee-pay", param).execute(new NetStringCallback(context) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean fromCache) {
                UiUtil.hideLoading(context);
                try {
                    JSONObject object = new JSONObject(body);
                    int code = object.optInt("code");
                    if (code == 200) {
                        if (flag == FLAG_YEE_WX) {
                            if (wxPayCallBack != null) {
                                wxPayCallBack.onSuccess();
                            }
                        }
                    } else {
                        if (flag == FLAG_YEE_WX) {
                            if (wxPayCallBack != null) {
                                wxPayCallBack.onFailed(TYPE_WX_FAILED_PAY_FAILED);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(context);
            }
        });
    }

    /**
     * Same 1000 ms delayed check as the union route, against the ICBC endpoint.
     */
    private void handleICBCPaySuccess(final int flag) {
        UiUtil.showLoading(context);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synICBCPayResult(flag);
            }
        }, 1000);
    }

    /**
     * Code 200 reports success for FLAG_ICBC_WX or FLAG_ICBC_ZFB; any other code reports failure,
     * with a fixed message for the Alipay side.
     */
    private void synICBCPayResult(final int flag) {
        Map<String, String> param = new HashMap<>();
        param.put("pay_sn", CartUtil.getPay_sn(context));
        NetUtil.post(context, "app/notifyreturn/icbc-pay", param).execute(new NetStringCallback(context) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean fromCache) {
                UiUtil.hideLoading(context);
                try {
                    JSONObject object = new JSONObject(body);
                    int code = object.optInt("code");
                    if (code == 200) {
                        if (flag == FLAG_ICBC_WX) {
                            if (wxPayCallBack != null) {
                                wxPayCallBack.onSuccess();
                            }
                        } else if (flag == FLAG_ICBC_ZFB) {
                            if (zfbPayCallBack != null) {
                                zfbPayCallBack.onSuccess();
                            }
                        }
                    } else {
                        if (flag == FLAG_ICBC_WX) {
                            if (wxPayCallBack != null) {
                                wxPayCallBack.onFailed(TYPE_WX_FAILED_PAY_FAILED);
                            }
                        } else if (flag == FLAG_ICBC_ZFB) {
                            if (zfbPayCallBack != null) {
                                zfbPayCallBack.onFailed("平台支付失败");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(context);
            }
        });
    }

    /**
     * onFailed receives one of the TYPE_WX_FAILED constants; onSuccess follows server confirmation
     * for every success path in onPayCallBack.
     */
    public interface WxPayCallBack {
        void onCancel();

        void onFailed(int type);

        void onSuccess();
    }

    /**
     * onFailed receives readable text: a fixed message, Alipay's memo, or the server's sync
     * message.
     */
    public interface ZfbPayCallBack {
        void onCancel();

        void onFailed(String msg);

        void onSuccess();
    }
}
