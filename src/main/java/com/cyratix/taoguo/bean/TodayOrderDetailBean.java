/*
 * Data holder for an order detail: a shipping-rule link, one delivery address, one set of totals,
 * and nested order lists. Each OrderBean carries a ButtonGroupBean of action flags and its goods
 * lines. Each goods line may point to a FruitBoxBean. All money amounts are strings and nothing is
 * computed here.
 */
package com.cyratix.taoguo.bean;

import java.util.ArrayList;
import java.util.List;

public class TodayOrderDetailBean {
    public String shipping_rule_url;
    public AddressBean address;
    public TotalAmountBean total_amount;
    /**
     * Nested: the outer list holds groups, and each inner list holds the orders in one group.
     */
    public List<List<OrderBean>> list;

    /**
     * Coordinates stay strings; the pick-up and point ids are ints, so they read as 0 when absent.
     */
    public static class AddressBean {
        public String address;
        public String shopname;
        public String address_dimension;
        public String address_longitude;
        public int community_point_id;
        public String true_name;
        public String member_id;
        public int dlyp_id;
        public String mob_phone;
        public int is_talls;
        public String delivery_date;
        public String order_remark;
        public String community_reciver_name;
        public String community_reciver_phone;
    }

    /**
     * Every amount is a string; shipping_coupon_list holds ShipCouponBean entries.
     */
    public static class TotalAmountBean {
        public String box_amount;
        public String order_volume;
        public String goods_amount;
        public String pd_amount;
        public String order_amount;
        public String total_amount;
        public String predict_shipping_amount;
        public String pay_shipping_amount;
        public String shipping_coupon_max_price_notice;
        public ArrayList<ShipCouponBean> shipping_coupon_list;
        public String shipping_coupon_amount;
        public String rpt_amount;
    }

    /**
     * goods_num here is a string total, while each OrderGoodsBean keeps its own count as an int.
     */
    public static class OrderBean {
        public int order_type;
        public String store_zone;
        public String store_name;
        public String order_id;
        public String pay_sn;
        public String order_amount;
        public String total_amount;
        public String goods_num;//商品总件数
        public int order_state;//普通订单状态
        public String order_state_button;//组合订单状态，文字
        public String order_tips;
        public String store_address;
        public int count_down_time;
        public ButtonGroupBean botton_group;
        public List<OrderGoodsBean> order_goods;

        /**
         * Each flag is a primitive boolean, so any flag not set reads as false.
         */
        public static class ButtonGroupBean {
            /**
             * 取消订单
             */
            public boolean if_cancel;
            /**
             * 即刻支付
             */
            public boolean if_payment;
            /**
             * 删除订单
             */
            public boolean if_delete;
            /**
             * 评价
             */
            public boolean if_evaluation;
            /**
             * 取消退货
             */
            public boolean if_refund_cancel;
            /**
             * 追加评价
             */
            public boolean if_evaluation_again;
            /**
             * 查看物流
             */
            public boolean if_return_rturn;
            /**
             * 确认收货
             */
            public boolean if_receive;
        }

        /**
         * fruit_box_id is an int id; fruit_box holds the matching FruitBoxBean object when
         * present.
         */
        public static class OrderGoodsBean {
            public String goods_name;
            public String goods_price;
            public int goods_num;
            public String goods_spec;
            public String store_zone;
            public String goods_image;
            public String goods_grade;
            public int fruit_box_id;
            public FruitBoxBean fruit_box;
        }
    }
}
