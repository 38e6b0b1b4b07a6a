/*
 * Holds one goods image for a shop's goods_list in the order list.
 */
package com.cyratix.taoguo.bean;

public class GoodImageInfo {
    public String goods_image;
}
