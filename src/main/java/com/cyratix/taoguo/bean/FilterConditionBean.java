package com.cyratix.taoguo.bean;

/** A sort option: its name and key. */
public class FilterConditionBean {
    public String order_name;
    public String order_key;
}
