/*
 * Name and price of a fruit box, formatted into an order goods line.
 */
package com.cyratix.taoguo.bean;

public class FruitBoxBean {
    public String fruit_box_name;
    public String fruit_box_price;
}
