/*
 * Describes a goods card: id, name, image, grade, unit, stock and a list of price entries. Both
 * the card and its price entries are Parcelable. The card writes its price list with
 * writeTypedList and reads it back through GoodsPricerangeBean.CREATOR, so the two parcel layouts
 * are nested and must stay in step.
 */
package com.cyratix.taoguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A goods card of a store page or a track; "***" in a price marks a hidden price. */
public class ShopGoodsBean implements Parcelable {
    public int goods_id;
    public String goods_name;
    public String goods_image;
    public String goods_grade;
    public String unit;
    public int goods_storage;
    /**
     * Each price entry holds a price and a discount price plus their goods_type_ counterparts. A
     * value containing "***" marks a hidden price, so these cannot be parsed as numbers blindly.
     */
    public List<GoodsPricerangeBean> goods_price;

    public static class GoodsPricerangeBean implements Parcelable {
        public String price;
        public String discount_price;
        public String goods_type_price;
        public String goods_type_discount_price;

        public GoodsPricerangeBean() {
        }

        /**
         * Reads the four strings in the same order writeToParcel writes them.
         */
        protected GoodsPricerangeBean(Parcel in) {
            price = in.readString();
            discount_price = in.readString();
            goods_type_price = in.readString();
            goods_type_discount_price = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(price);
            dest.writeString(discount_price);
            dest.writeString(goods_type_price);
            dest.writeString(goods_type_discount_price);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GoodsPricerangeBean> CREATOR = new Creator<GoodsPricerangeBean>() {
            @Override
            public GoodsPricerangeBean createFromParcel(Parcel in) {
                return new GoodsPricerangeBean(in);
            }

            @Override
            public GoodsPricerangeBean[] newArray(int size) {
                return new GoodsPricerangeBean[size];
            }
        };
    }

    public ShopGoodsBean() {
    }

    /**
     * Field order must match writeToParcel. The typed list comes last and is rebuilt with
     * GoodsPricerangeBean.CREATOR; a null list written there reads back as null.
     */
    protected ShopGoodsBean(Parcel in) {
        goods_id = in.readInt();
        goods_name = in.readString();
        goods_image = in.readString();
        goods_grade = in.readString();
        unit = in.readString();
        goods_storage = in.readInt();
        goods_price = in.createTypedArrayList(GoodsPricerangeBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goods_id);
        dest.writeString(goods_name);
        dest.writeString(goods_image);
        dest.writeString(goods_grade);
        dest.writeString(unit);
        dest.writeInt(goods_storage);
        // Writes each price entry through its own writeToParcel, so any change to that class
        // changes this parcel too.
        dest.writeTypedList(goods_price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopGoodsBean> CREATOR = new Creator<ShopGoodsBean>() {
        @Override
        public ShopGoodsBean createFromParcel(Parcel in) {
            return new ShopGoodsBean(in);
        }

        @Override
        public ShopGoodsBean[] newArray(int size) {
            return new ShopGoodsBean[size];
        }
    };
}
