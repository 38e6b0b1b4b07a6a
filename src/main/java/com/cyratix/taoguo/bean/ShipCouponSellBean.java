package com.cyratix.taoguo.bean;

/** pre_buy's buy_shipping_coupon_notice: a pack of freight coupons on sale. */
public class ShipCouponSellBean {
    public String coupon_price;
    public String coupon_num;
    public int per_limit_num;
    public int is_color_tips;
    public String expire_date;
    public String sell_price;
    public String coupon_template_price;
    public String shipping_coupon_template_id;
}
