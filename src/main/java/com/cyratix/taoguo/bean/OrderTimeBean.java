package com.cyratix.taoguo.bean;

/** One selectable time slot: its label, the value sent as submit_time, and whether it is chosen. */
public class OrderTimeBean {
    public String showTime;
    public String submit_time;
    public boolean isCheck;
}
