/*
 * Event holding a success flag, an int amount and a time string, all set once by the only
 * constructor. The time string is not parsed here.
 */
package com.cyratix.taoguo.event;

public class RegisterEvent {
    public int redpackage_price;//红包金额
    public String time;//领红包 时间
    public boolean isSuccess;

    public RegisterEvent(boolean isSuccess, int redpackage_price, String time) {
        this.isSuccess = isSuccess;
        this.redpackage_price = redpackage_price;
        this.time = time;
    }
}
