/*
 * Models the discount choices: the server's recommendation in Info, the available full reductions
 * and red packets, and DiscountState. DiscountState holds the page's working choice of at most one
 * of the two kinds. The check flag on each option and the recommended/current pairs in
 * DiscountState let a picker show both what was suggested and what is chosen.
 */
package com.cyratix.taoguo.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** pre_buy's discount_list: red packets and full reductions, only one kind applied at a time. */
public class Discount {
    public Info info;
    public ArrayList<FullReductionBean> full_reduction;
    public ArrayList<RpacketBean> rpacket_list;

    public static class Info {
        public String red_packet_label;
        public String full_reduction_label;
        public String full_reduction_hint;
        public int activity_full_reduction_rule_id;
        public int rpacket_id;
        /** 1 red packet, 2 full reduction, other none. */
        public int recommend_use;
    }

    public static class FullReductionBean implements Serializable {
        public String activity_full_reduction_rule_id;
        public String full_reduction_label;
        public String reduction_amount;
        public boolean check;
    }

    public static class RpacketBean implements Serializable {
        public String rpacket_id;
        public String red_packet_label;
        /** "2" is a rate coupon. */
        public String activity_coupon_type;
        public String redpacket_discount_str;
        public String rpacket_price;
        public boolean check;
    }

    /**
     * Working state for the discount picker. It holds the recommended and the current option of
     * each kind, flags for whether each kind exists and is enabled, and mProType naming the kind
     * now applied.
     */
    public static class DiscountState {
        public Info info;
        public String red_packet_label;
        public String full_reduction_label;
        public FullReductionBean recommenReduction;
        public FullReductionBean currentReduction;
        public RpacketBean recommendPacket;
        public RpacketBean currentPacket;
        public boolean hasRecommend;
        public boolean rptEnable;
        public boolean promotionEnable;
        public boolean mHasPacket;
        public boolean mHasPromotion;
        /** 0 none, 1 red packet, 2 full reduction. */
        public int mProType;
    }
}
