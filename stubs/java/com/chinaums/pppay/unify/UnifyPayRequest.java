// Stand-in for the ChinaUMS UnifyPay SDK's com.chinaums.pppay.unify.UnifyPayRequest.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
