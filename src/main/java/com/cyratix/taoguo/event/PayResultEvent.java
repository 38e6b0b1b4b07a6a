/*
 * Same result constants as the coupon variant; result and pay_sn come from the constructor. amount
 * is never set there and stays 0.0 until assigned.
 */
package com.cyratix.taoguo.event;

public class PayResultEvent {
    public static final int CANCEL = -1;
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int OFFLINE = 2;


    public int result;
    public double amount;
    public String pay_sn;


    public PayResultEvent(int result, String pay_sn) {
        this.result = result;
        this.pay_sn = pay_sn;
    }
}
