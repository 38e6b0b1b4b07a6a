// Stand-in for the ChinaUMS UnifyPay SDK's result listener: how a pay request's answer reaches the app.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
