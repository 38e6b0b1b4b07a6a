/*
 * Order summary holding amounts and volume as strings, goods thumbnails, full-gift items, and the
 * delivery fields marked for order submission. No value is derived here, so callers parse the
 * amount strings themselves. Ints such as dlyp_id and community_point_id read as 0 when unset.
 */
package com.cyratix.taoguo.bean;

import java.util.List;

public class ValidOrderBean {
    /**
     * 是否有未支付的订单
     */
    public int unpay_goods_num;
    /**
     * 满赠
     */
    public List<FullGiftGoodsInfo> fullgift_order_good;
    public String order_amount;
    public String predict_shipping_amount;
    public String order_tips;
    public String total_amount;
    public String shipping_coupon_amount;
    public String pay_shipping_amount;
    public String order_volume;
    /**
     * Each entry carries image, id, name and count, with the count kept as a string.
     */
    public List<GoodsImgBean> order_goods;

    /**
     * 获取倒计时时间
     */
    public String predict_delivery_time;

    public int order_type;

    //以下字段提交订单时需要
    public String buyer_id;
    public String warehouse_id;
    public String address_id;
    public String delivery_date;
    public int dlyp_id;
    public int community_point_id;

    /**
     * 门店名称
     */
    public String shopname;

    /**
     * 送货批次
     */
    public String delivery_batch;
    /**
     * 收货人
     */
    public String true_name;
    /**
     * 收货人手机号
     */
    public String mob_phone;

    public static class GoodsImgBean {
        /**
         * 商品图
         */
        public String goods_image;

        public String goods_id;

        /**
         * 商品名称
         */
        public String goods_name;
        /**
         * 商品数量
         */
        public String goods_num;
    }

    /**
     * Counts and the full-gift limit are strings, so any comparison needs parsing first.
     */
    public static class FullGiftGoodsInfo {
        /**
         * 商品数量
         */
        public String goods_num;
        public String full_gift_limit;//满多少件
        public String goods_name;//赠品名称
        public String goods_image;//赠品图片
        public String goods_id;//赠品id
        public String unit_name;//单位名称
    }
}
