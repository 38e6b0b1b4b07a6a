/*
 * Holds one delivery group of the order-confirm data: its shops with their goods, the group's
 * freight estimate and freight coupons, and the dates and time slots it can be sent on. The nested
 * types follow the group → shop → goods shape, as plain public fields with no logic.
 */
package com.cyratix.taoguo.bean;

import java.util.ArrayList;
import java.util.List;

/** One delivery group of app/buy/pre_buy's store_goods_list: its shops, freight and times. */
public class ConfirmOrderItemBean {
    /** 1 normal, 2 separate delivery, 3 presale, 4 presale separate delivery. */
    public int type;
    public String send_month;
    public String send_day;
    public String current_total_volume;
    public String predict_shipping_amount;
    /**
     * Freight coupons offered to this group; each one marks with is_select whether it is the
     * group's current coupon.
     */
    public ArrayList<ShipCouponBean> shipping_coupon_list;
    public int shipping_coupon_id;
    public String shipping_coupon_max_price_notice;
    public String shipping_coupon_price;
    public List<ShopBean> list;
    public String type_goods_total;
    public String store_box_amount_total;
    public String send_date_lable;
    /**
     * Selectable send dates, each carrying its own list of time slots.
     */
    public List<DeliveryTimeBean> send_date_arr;
    public String delivery_date;
    public String warehouse_id;
    public String delivery_batch;

    public static class ShopBean {
        public String store_name;
        /** "gbd" is the fresh zone. */
        public String store_zone;
        public int is_offline;
        public List<GoodsListBean> goods_list;

        public static class GoodsListBean {
            public String goods_image;
            public String goods_grade;
            public String goods_name;
            /**
             * The count is an int here, while goods_number beside it is kept as a string.
             */
            public int goods_num;
            public String goods_number;
            public String goods_volume_total_label;
            public String goods_price;
            public int is_only_dlyp;
            public int fruit_box_id;
            public FruitBoxBean fruit_box;
            public int is_presell;
            /** 2 limited time, 3 limited quantity, 4 seckill. */
            public int goods_promotion_type;
            public int is_logistics;
            public int is_dlyp;
            public int is_community;
            public int is_store_dlyp;
        }
    }
}
