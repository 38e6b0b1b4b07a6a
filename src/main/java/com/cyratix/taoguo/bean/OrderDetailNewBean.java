/*
 * Shapes the detail of one payment as three parts: a flat address and status block, an amounts
 * block, and per-shop orders. Each shop order lists its goods and says whether it can be
 * evaluated. All amounts and most ids are strings, so callers format or parse them themselves.
 */
package com.cyratix.taoguo.bean;

import java.util.List;

/**
 * data of app/order/order-detail-by-paysn: one payment (pay_sn) with its address, amounts and the
 * shop orders it was split into.
 */
public class OrderDetailNewBean {
    public String pay_sn;
    public AddressInfo address_info;
    public PaymentList payment_list;
    public List<ShopOrderBean> order_list;

    public static class AddressInfo {
        public String shopname, mob_phone, true_name, address, delivery, payment, order_state, add_time;
    }

    public static class PaymentList {
        public String goods_amount, shipping_amount, rpt_amount, total_amount, box_amount, shipping_coupon_amount;
    }

    public static class ShopOrderBean {
        public String store_id, store_name, order_sn, order_id;
        public List<GoodsBean> goods_list;
        public ButtonGroup botton_group;
    }

    public static class ButtonGroup {
        public boolean if_evaluation;
    }

    public static class GoodsBean {
        public int goods_id;
        /**
         * goods_num is a string here, unlike the int counts in other beans.
         */
        public String goods_image, goods_name, goods_number, goods_price, goods_num, delivery_date, predict_delivery_time;
    }
}
