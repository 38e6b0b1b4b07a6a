// Stand-in for the ChinaUMS UnifyPay SDK's com.chinaums.pppay.unify.UnifyPayPlugin (billing, not
// rebuilt). No payment app is reached here: a request is only logged, nothing is paid and no
// result comes back.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "pay request not sent (no payment app): channel " + request.payChannel);
    }
}
