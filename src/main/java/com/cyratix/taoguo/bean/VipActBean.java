/*
 * Holder for one activity entry: id and show_type as ints, money and text as strings, progress as
 * a float.
 */
package com.cyratix.taoguo.bean;

public class VipActBean {
    public int activity_id;
    public int show_type;
    public String recieve_money;
    public String state_desc;
    public String recieve_money_str;
    public String limit;
    public String next_cashback;
    public String link_url;
    public float progress;
}
