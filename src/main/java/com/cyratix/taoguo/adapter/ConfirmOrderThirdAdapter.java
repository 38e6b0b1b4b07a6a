/*
 * Binds each goods line of a shop: image, name with grade and pickup-only tag, quantity, weight,
 * volume, price, fresh label, an optional fruit-box line and a corner tag. The corner tag depends
 * first on presell status and then on promotion type. store_zone and the group type are fixed per
 * adapter by ConfirmOrderSecondAdapter.
 */
package com.cyratix.taoguo.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kk.taurus.playerbase.config.AppContextAttach;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.ConfirmOrderItemBean;
import com.cyratix.taoguo.util.SpannableUtil;
import com.cyratix.taoguo.util.UiUtil;

public class ConfirmOrderThirdAdapter extends BaseQuickAdapter<ConfirmOrderItemBean.ShopBean.GoodsListBean, BaseViewHolder> {

    /**
     * The value "gbd" turns on the fresh label for every goods line of this shop.
     */
    private String store_zone;
    private int goodsType;

    public ConfirmOrderThirdAdapter(String store_zone, int goodsType) {
        super(R.layout.confirm_order_goods_item_third_layout);
        this.store_zone = store_zone;
        this.goodsType = goodsType;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderItemBean.ShopBean.GoodsListBean item) {
        //加载商品图片
        ImageView imageView = helper.getView(R.id.goods_iv);
        // Loading through the application context ties the request to the app rather than to the
        // hosting screen. The pic_none image shows while loading and on failure.
        Glide.with(AppContextAttach.getApplicationContext())
                .load(item.goods_image)
                .placeholder(R.mipmap.pic_none)
                .error(R.mipmap.pic_none)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(imageView);

        // When is_only_dlyp is 1, the pickup-only text is passed as a tag and tv_delivery_tag is
        // shown. Any other value passes an empty tag and hides the view.
        UiUtil.setTagName(helper.getView(R.id.goods_name_tv), item.goods_grade, item.goods_name,1 == item.is_only_dlyp ? "仅限自提" : "");
        helper.setGone(R.id.tv_delivery_tag,1== item.is_only_dlyp);

        helper.setText(R.id.goods_num_tv, "x " + item.goods_num);
        helper.setText(R.id.goods_weight_tv, item.goods_number);
        helper.setText(R.id.tv_volume, item.goods_volume_total_label);
        helper.setText(R.id.goods_price_tv, "¥" + item.goods_price);
        //是否生鲜商品标签
        helper.setGone(R.id.tv_fresh_label, TextUtils.equals("gbd", store_zone));
        LinearLayout ll_box = helper.getView(R.id.ll_box);
        TextView tv_box_info = helper.getView(R.id.tv_box_info);
        //是否显示果箱信息
        if (item.fruit_box_id > 0 && item.fruit_box != null) {
            ll_box.setVisibility(View.VISIBLE);
            String fruitBoxPrice = String.format(mContext.getString(R.string.confirm_fruit_box), item.fruit_box.fruit_box_name, item.fruit_box.fruit_box_price);
            // Red runs from the first "(" in the formatted confirm_fruit_box string to its end.
            SpannableString spannableString = SpannableUtil.getFontColorSpan(fruitBoxPrice, fruitBoxPrice.indexOf("("), fruitBoxPrice.length(), "#FF0000");
            tv_box_info.setText(spannableString);
            // The box count mirrors goods_num, one box per unit.
            helper.setText(R.id.tv_box_amounts, "x " + item.goods_num);
        } else {
            ll_box.setVisibility(View.GONE);
        }
        // Presell takes priority over any promotion. Only groups 1 and 2 show the note that
        // presell can't be paid on delivery.
        if (item.is_presell == 1) {
            helper.setGone(R.id.iv_left_top, true);
            helper.setGone(R.id.iv_flash_sale, false);
            helper.setImageResource(R.id.iv_left_top, R.mipmap.class_pre_sale);
            if (goodsType == 1 || goodsType == 2) {//普通和单独配送分组提示预售不支持货到付款
                helper.setGone(R.id.tv_pre_sell_tip, true);
                helper.setText(R.id.tv_pre_sell_tip, "预售商品不支持货到付款");
            } else {
                helper.setGone(R.id.tv_pre_sell_tip, false);
            }
        } else {
            helper.setGone(R.id.tv_pre_sell_tip, false);
            // Each case sets both tag views, so a recycled row never keeps the other tag. Types 2
            // and 3 use the top-left image, type 4 uses the flash-sale image, and all others hide
            // both.
            switch (item.goods_promotion_type) {
                case 2://限时折扣
                    helper.setGone(R.id.iv_left_top, true);
                    helper.setGone(R.id.iv_flash_sale, false);
                    helper.setImageResource(R.id.iv_left_top, R.mipmap.class_limited_time);
                    break;
                case 3://限量
                    helper.setGone(R.id.iv_left_top, true);
                    helper.setGone(R.id.iv_flash_sale, false);
                    helper.setImageResource(R.id.iv_left_top, R.mipmap.class_limits_num);
                    break;
                case 4:
                    helper.setGone(R.id.iv_left_top, false);
                    helper.setGone(R.id.iv_flash_sale, true);
                    helper.setImageResource(R.id.iv_flash_sale, R.mipmap.seckill_tag);
                    break;
                default:
                    helper.setGone(R.id.iv_left_top, false);
                    helper.setGone(R.id.iv_flash_sale, false);
                    break;

            }

        }
    }

}
