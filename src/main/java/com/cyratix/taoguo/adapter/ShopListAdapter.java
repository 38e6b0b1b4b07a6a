/*
 * Binds one store row per StoreInfoBean: the name, an optional main-business line, a grade label
 * and icon tinted by the grade colour, a wrap of tag chips, and up to three goods thumbnails that
 * each open the goods detail screen. Views built in code are removed before each bind because rows
 * are recycled, so chips and thumbnails from an earlier store never stay behind. When the goods
 * list is null or empty, one placeholder view as tall as a thumbnail fills the goods strip
 * instead.
 */
package com.cyratix.taoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.GoodsDetailActivity;
import com.cyratix.taoguo.bean.StoreInfoBean;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.SpannableUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.glide.EasyGlide;
import com.cyratix.taoguo.view.ClipedRoundRelativeLayout;

public class ShopListAdapter extends BaseQuickAdapter<StoreInfoBean, BaseViewHolder> {
    /**
     * Chip padding in pixels, set once in the constructor: 6dp on the left and right, 3dp on the
     * top and bottom.
     */
    private int left, right, top, bottom;

    public ShopListAdapter(Context context) {
        super(R.layout.item_list_shop);
        right = DisplayUtil.dip2px(context, 6F);
        left = right;
        bottom = DisplayUtil.dip2px(context, 3F);
        top = bottom;
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreInfoBean item) {
        helper.setText(R.id.tv_shop_name, item.store_name);
        // setGone's boolean means "visible", so a null or empty store_zy hides the line entirely
        // and any other value shows it.
        if (TextUtils.isEmpty(item.store_zy)) {
            helper.setGone(R.id.tv_simple_sale, false);
        } else {
            helper.setGone(R.id.tv_simple_sale, true);
            helper.setText(R.id.tv_simple_sale, item.store_zy);
        }
        helper.setText(R.id.tv_shop_class,item.grade_name);
        ImageView imageView = helper.getView(R.id.iv_shop_class);
        EasyGlide.getInstance().showImage(item.sg_icon,imageView,-1);
        // sg_colour must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws.
        // Without a colour the label falls back to gray and the icon's filter is cleared, so a
        // tint from a recycled row does not carry over.
        if (!TextUtils.isEmpty(item.sg_colour)){
            helper.setTextColor(R.id.tv_shop_class, Color.parseColor(item.sg_colour));
            UiUtil.setTintDrwable(imageView, item.sg_colour);
        } else {
            helper.setTextColor(R.id.tv_shop_class, ContextCompat.getColor(mContext, R.color.colorFontGray));
            imageView.clearColorFilter();
        }
        FlexboxLayout flexboxLayout = helper.getView(R.id.flex_hot);
        // Drops chips added by the previous bind of this recycled row before the new ones are
        // added.
        flexboxLayout.removeAllViews();
        if (item.percent_list != null) {
            for (int j = 0; j < item.percent_list.size(); j++) {
                TextView textView = new TextView(mContext);
                textView.setPadding(left, top, right, bottom);
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = DisplayUtil.dip2px(mContext,5);
                params.topMargin = DisplayUtil.dip2px(mContext,10);
                textView.setLayoutParams(params);
                textView.setBackgroundResource(R.drawable.shop_tag_bg);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.red_f49));
                textView.setTextSize(11);
                textView.setText(item.percent_list.get(j));
                flexboxLayout.addView(textView);
            }
        }
        //商店
        LinearLayout ll_goods = helper.getView(R.id.ll_goods);
        ll_goods.removeAllViews();
        if (item.goods_list != null && !item.goods_list.isEmpty()) {
            // At most three thumbnails are shown: five goods show the first three, two goods show
            // both.
            for (int k = 0; k < (item.goods_list.size() > 3 ? 3 : item.goods_list.size()); k++) {
                final StoreInfoBean.GoodsListBean goodsListBean = item.goods_list.get(k);
                View view = LayoutInflater.from(mContext).inflate(R.layout.shop_item_goods, ll_goods, false);
                ClipedRoundRelativeLayout clip_rl = view.findViewById(R.id.clip_rl);
                clip_rl.setRadius(DisplayUtil.dip2px(mContext, 10));
                final ImageView img = (ImageView) view.findViewById(R.id.iv_good);

                TextView textView = (TextView) view.findViewById(R.id.tv_price);
                EasyGlide.getInstance().showImage(10,goodsListBean.goods_image, img,R.mipmap.pic_none);
                // Builds "¥" + price + unit, and the size span runs from index 0 to the first ".";
                // for "¥12.50" plus a unit that span covers "¥12".
                String price = "¥"+goodsListBean.goods_price + goodsListBean.goods_unit;
                textView.setText(SpannableUtil.getSizeSpan(price, 0, price.indexOf("."), 11));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                        // goods_id must be a decimal integer string, because Integer.parseInt
                        // throws on anything else.
                        intent.putExtra("goods_id", Integer.parseInt(goodsListBean.goods_id));
                        intent.putExtra("goods_image_url", goodsListBean.goods_image);
                        intent.putExtra("page", ShopListAdapter.this.getClass().getSimpleName());
                        // The thumbnail is passed as the shared view for the image-move transition
                        // into the detail screen.
                        UiUtil.startActivityByImageMove(mContext, intent, img);
                    }
                });
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(shopItemWidth(), shopItemWidth());
                // Only the first two thumbnails get a 7dp right gap, so the third sits flush with
                // the strip's right edge.
                if (k != 2) {
                    ((LinearLayout.LayoutParams) layoutParams).rightMargin = DisplayUtil.dip2px(mContext, 7);
                } else {
                    ((LinearLayout.LayoutParams) layoutParams).rightMargin = 0;
                }
                ll_goods.addView(view, layoutParams);
            }
            // Returning here skips the empty placeholder below, which is only added when there are
            // no goods.
            return;
        }

        //空模块
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.shop_goods_empty, ll_goods, false);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, shopItemWidth());
        emptyView.setLayoutParams(params);
        ll_goods.addView(emptyView);
    }

    /**
     * Screen width less 54dp, split three ways; on a 1080px screen where 54dp is 162px that gives
     * (1080 - 162) / 3 = 306px.
     */
    private int shopItemWidth() {
        return (DisplayUtil.displayWidth(mContext) - DisplayUtil.dip2px(mContext, 54F)) / 3;
    }

}
