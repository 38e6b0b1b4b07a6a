package com.cyratix.taoguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A freight coupon offered for one delivery group (an element of shipping_coupon_list). */
public class ShipCouponBean implements Parcelable {
    public int shipping_coupon_id;

    public ShipCouponBean() {
    }

    protected ShipCouponBean(Parcel in) {
        shipping_coupon_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shipping_coupon_id);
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
