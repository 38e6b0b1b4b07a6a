package com.cyratix.taoguo.bean;

/** One entry of the mine tab's function grid. */
public class MineFunctionBean {
    public int icon;
    public String title;
}
