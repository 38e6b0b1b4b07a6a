package com.cyratix.taoguo.bean;

/**
 * One entry of app/buy/payment-list: the payment code sent back to app/buy/pay and its name.
 */
public class PayMethodBean {
    public String pay_code;
    public String name;
}
