/*
 * Carries one freight coupon and is Parcelable, so coupons and coupon lists can travel in a Bundle
 * or Intent. The parcel constructor reads the fields in the exact order writeToParcel writes them:
 * id, name, price, expiry, then the selection flag.
 */
package com.cyratix.taoguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A freight coupon offered for one delivery group (an element of shipping_coupon_list). */
public class ShipCouponBean implements Parcelable {
    public int shipping_coupon_id;
    public String shipping_coupon_name;
    public String shipping_coupon_price;
    public String expire_date;
    /** 1 when this coupon is the group's current one. */
    public int is_select;

    public ShipCouponBean() {
    }

    /**
     * Must mirror writeToParcel field for field. A new field has to go at the same position in
     * both, or every later read is shifted.
     */
    protected ShipCouponBean(Parcel in) {
        shipping_coupon_id = in.readInt();
        shipping_coupon_name = in.readString();
        shipping_coupon_price = in.readString();
        expire_date = in.readString();
        is_select = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shipping_coupon_id);
        dest.writeString(shipping_coupon_name);
        dest.writeString(shipping_coupon_price);
        dest.writeString(expire_date);
        dest.writeInt(is_select);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShipCouponBean> CREATOR = new Creator<ShipCouponBean>() {
        @Override
        public ShipCouponBean createFromParcel(Parcel in) {
            return new ShipCouponBean(in);
        }

        @Override
        public ShipCouponBean[] newArray(int size) {
            return new ShipCouponBean[size];
        }
    };
}
