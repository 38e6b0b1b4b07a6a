package com.cyratix.taoguo.bean;

import java.util.List;

/** One shop's part of an order row in the order list (the row's order_list). */
public class AllOrderShopItemBean {
    public String store_name;
    public List<GoodImageInfo> goods_list;
}
