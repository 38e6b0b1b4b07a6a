/*
 * Holds one store's profile (state, share images, address, grade badge, images, quality and rebuy
 * figures, favourite flag) together with its tabbed goods lists, and lets the whole tree pass
 * through an Android Parcel. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order and with the same types. Each nested ListTypeBean is written with
 * writeTypedList and rebuilt through its own CREATOR. Its goods are rebuilt through
 * ShopGoodsBean.CREATOR. A new field must be added at the same position in both methods, or every
 * later field is read from the wrong bytes.
 */
package com.cyratix.taoguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailBean implements Parcelable {
    public int store_state;
    public String store_share_bg_image;
    public String store_share_qrcode;
    public String store_detail_url;
    public String store_id;
    public String store_name;
    public String store_company_name;
    public String area_info;
    public String store_address;
    public String grade_id;
    public String sg_icon;
    public String sg_colour;
    public String sg_name;
    public String store_logo_image;
    public String store_avatar_image;
    public String store_time_text;
    public String goods_quality_percent;
    public String goods_rebuy_percent;
    public String onsale_goods_num;
    public int is_favorite;
    /**
     * Each entry is one tab: its label, its type and the goods shown under it.
     */
    public ArrayList<ListTypeBean> list_type;

    public static class ListTypeBean implements Parcelable {
        public static final String TYPE_RECOMMEND = "commend";
        public static final String TYPE_NEW = "new";
        public static final String TYPE_ALL = "all";

        public String label;
        /**
         * Compare type against the TYPE_ constants above rather than literal strings.
         */
        public String type;//commend 推荐 new最新 all全部
        public List<ShopGoodsBean> goods_list;

        public ListTypeBean() {
        }

        /**
         * Reads label, type, goods_list in exactly the order writeToParcel writes them.
         */
        public ListTypeBean(Parcel in) {
            label = in.readString();
            type = in.readString();
            // A null list written by writeTypedList comes back as null, not as an empty list.
            goods_list = in.createTypedArrayList(ShopGoodsBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeString(type);
            dest.writeTypedList(goods_list);
        }

        @Override
        public int describeContents() {
            // Returns 0 because nothing here holds file descriptors.
            return 0;
        }

        /**
         * Parcel finds this static field by the name CREATOR, so it must keep that name and stay
         * public static final.
         */
        public static final Creator<ListTypeBean> CREATOR = new Creator<ListTypeBean>() {
            @Override
            public ListTypeBean createFromParcel(Parcel in) {
                return new ListTypeBean(in);
            }

            @Override
            public ListTypeBean[] newArray(int size) {
                return new ListTypeBean[size];
            }
        };
    }

    public StoreDetailBean() {
    }

    /**
     * Mirrors writeToParcel: an int store_state, then 18 strings from store_share_bg_image to
     * onsale_goods_num, then an int is_favorite, then the typed list.
     */
    public StoreDetailBean(Parcel in) {
        store_state = in.readInt();
        store_share_bg_image = in.readString();
        store_share_qrcode = in.readString();
        store_detail_url = in.readString();
        store_id = in.readString();
        store_name = in.readString();
        store_company_name = in.readString();
        area_info = in.readString();
        store_address = in.readString();
        grade_id = in.readString();
        sg_icon = in.readString();
        sg_colour = in.readString();
        sg_name = in.readString();
        store_logo_image = in.readString();
        store_avatar_image = in.readString();
        store_time_text = in.readString();
        goods_quality_percent = in.readString();
        goods_rebuy_percent = in.readString();
        onsale_goods_num = in.readString();
        is_favorite = in.readInt();
        // Relies on ListTypeBean.CREATOR, and stays null if list_type was null when written.
        list_type = in.createTypedArrayList(ListTypeBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(store_state);
        dest.writeString(store_share_bg_image);
        dest.writeString(store_share_qrcode);
        dest.writeString(store_detail_url);
        dest.writeString(store_id);
        dest.writeString(store_name);
        dest.writeString(store_company_name);
        dest.writeString(area_info);
        dest.writeString(store_address);
        dest.writeString(grade_id);
        dest.writeString(sg_icon);
        dest.writeString(sg_colour);
        dest.writeString(sg_name);
        dest.writeString(store_logo_image);
        dest.writeString(store_avatar_image);
        dest.writeString(store_time_text);
        dest.writeString(goods_quality_percent);
        dest.writeString(goods_rebuy_percent);
        dest.writeString(onsale_goods_num);
        dest.writeInt(is_favorite);
        dest.writeTypedList(list_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }




    /**
     * Entry point used when unparcelling, e.g. when the bean is read back from an Intent extra.
     */
    public static final Creator<StoreDetailBean> CREATOR = new Creator<StoreDetailBean>() {
        @Override
        public StoreDetailBean createFromParcel(Parcel in) {
            return new StoreDetailBean(in);
        }

        @Override
        public StoreDetailBean[] newArray(int size) {
            return new StoreDetailBean[size];
        }
    };
}
