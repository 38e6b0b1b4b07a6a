// Stand-in for the ChinaUMS UnifyPay SDK's com.chinaums.pppay.unify.UnifyPayPlugin (billing, not
// rebuilt). No payment app is reached here: a request is logged and answered unpaid ("10000",
// failed) through the listener, on the main thread.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;
    private UnifyPayListener listener;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "pay request not sent (no payment app): channel " + request.payChannel);
        final UnifyPayListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onResult("10000", "支付失败"));
        }
    }
}
