/*
 * Data holder for one goods record with its browse time, three category id levels and price
 * ranges. The price ranges reuse ShopGoodsBean.GoodsPricerangeBean, and the record adds state and
 * type ints. isCheck is the only camel-case field and defaults to false.
 */
package com.cyratix.taoguo.bean;

import java.util.List;

public class TrackBean {
    public String id;
    public String goods_id;
    public String unit;
    public String goods_image;
    public String goods_name;
    public String member_id;
    public String browsetime;
    public List<ShopGoodsBean.GoodsPricerangeBean> goods_price;
    public String gc_id;
    public String time;
    public String gc_id_1;
    public String gc_id_2;
    public String gc_id_3;
    public int goods_state;
    public int goods_storage;
    public int activity_status;
    public int goods_type;
    public int goods_promotion_type;//1-折扣，2-一分钱
    public String goods_grade;
    public boolean isCheck;
}
