/*
 * Result event in which result holds CANCEL, FAIL, SUCCESS or OFFLINE, and pay_sn is passed
 * through as given. The constructor never sets amount, so it stays 0.0 unless assigned later.
 */
package com.cyratix.taoguo.event;

public class PayCouponResultEvent {
    public static final int CANCEL = -1;
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int OFFLINE = 2;

    public int result;
    public double amount;
    public String pay_sn;


    public PayCouponResultEvent(int result, String pay_sn) {
        this.result = result;
        this.pay_sn = pay_sn;
    }
}
