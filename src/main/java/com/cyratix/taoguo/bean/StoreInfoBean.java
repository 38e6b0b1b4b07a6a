/*
 * Plain data holder for a store and a short list of its goods, with no behaviour and no Parcelable
 * support. Counts and percentages such as onsale_goods_num, total_sale_num and
 * goods_quality_percent are stored as strings, so callers must parse them. Only store_state is an
 * int.
 */
package com.cyratix.taoguo.bean;

import java.util.List;

public class StoreInfoBean {
    public String store_address;
    public String store_logo_image;
    public String store_id;
    public String sg_sort;
    public String store_zy;
    public String store_avatar_image;//头像图
    public String store_time_text;
    public String grade_name;
    public String store_company_name;
    public int store_state;
    public String onsale_goods_num;
    public String grade_id;
    public String total_sale_num;
    public String sg_icon;
    public String sg_colour;
    public String sg_name;
    public String store_name;
    public String area_info;
    public List<GoodsListBean> goods_list;
    public String goods_quality_percent;
    public String recommend_goods_ids;
    public String goods_rebuy_percent;
    public List<String> percent_list;

    /**
     * Summary of one goods item; the price stays a string, unit is a separate field.
     */
    public static class GoodsListBean {
        public String goods_id;
        public String goods_jingle;
        public String goods_name;
        public String goods_price;
        public String goods_image;
        public String goods_unit;
    }
}
