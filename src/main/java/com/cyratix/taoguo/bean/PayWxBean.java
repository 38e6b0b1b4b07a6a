/*
 * The signed parameters of one payment request: ids, package, nonce, timestamp and signature.
 */
package com.cyratix.taoguo.bean;

public class PayWxBean {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
