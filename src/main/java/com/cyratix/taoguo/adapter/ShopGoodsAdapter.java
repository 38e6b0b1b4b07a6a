/*
 * Binds a store's goods rows: the name with its grade tag, the image, the price, the unit, and a
 * cart button shown only for goods in stock. When the cart button reports an add, flyToCart copies
 * the row's image into a bitmap and animates it toward the cart icon given to the constructor. It
 * then pops the cart count view.
 */
package com.cyratix.taoguo.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.ShopGoodsBean;
import com.cyratix.taoguo.module.home.widget.HomeCartView;
import com.cyratix.taoguo.util.SpannableUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.glide.EasyGlide;

/** Goods rows of a store page; adding one to the cart flies its image to the cart view. */
public class ShopGoodsAdapter extends BaseQuickAdapter<ShopGoodsBean, BaseViewHolder> {
    private final TextView tv_car_num;
    private final ImageView iv_car;

    public ShopGoodsAdapter(TextView tv_car_num, ImageView iv_car, int type) {
        super(R.layout.item_shop_goods_layout);
        this.tv_car_num = tv_car_num;
        this.iv_car = iv_car;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopGoodsBean item) {
        UiUtil.setTagName((TextView) helper.getView(R.id.tv_goods), item.goods_grade, item.goods_name);
        final ImageView iv_good = helper.getView(R.id.iv_good);
        EasyGlide.getInstance().showImage(10, item.goods_image, iv_good, R.mipmap.pic_none);
        String price = "";
        if (item.goods_price != null && !item.goods_price.isEmpty()) {
            ShopGoodsBean.GoodsPricerangeBean range = item.goods_price.get(0);
            // Uses the first price range; its discount price wins only when it is present, not
            // "***" and above zero, e.g. "8.50" shows 8.50 while "0" or "***" fall back to price.
            // "***" is tested before parsing because parseDouble would throw on it.
            price = range.discount_price != null && !"***".equals(range.discount_price)
                    && Double.parseDouble(range.discount_price) > 0 ? range.discount_price : range.price;
        }
        // Marks the end of the integer part for the size span, e.g. "12.80" gives 2, "12" gives 2,
        // and an empty price gives 0.
        int point = price.contains(".") ? price.indexOf(".") : price.length();
        helper.setText(R.id.tv_price, SpannableUtil.getSizeSpan(price, 0, point, 18));
        helper.setText(R.id.tv_unit, item.unit);
        HomeCartView cartView = helper.getView(R.id.homeCartView);
        cartView.setCartImageResource(R.mipmap.add_goods_car);
        cartView.setVisibility(item.goods_storage > 0 ? View.VISIBLE : View.GONE);
        cartView.setData(item.goods_id);
        cartView.setListener(() -> flyToCart(iv_good));
    }

    private void flyToCart(ImageView from) {
        // Each side is at least 1 because createBitmap rejects a zero size, as for a view that is
        // not yet laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, from.getWidth()), Math.max(1, from.getHeight()), Bitmap.Config.ARGB_8888);
        from.draw(new Canvas(bmp));
        UiUtil.startAnim(mContext, from, iv_car, UiUtil.getIconCircleBitmap(mContext, bmp, 0), 800, v -> {
            ScaleAnimation pop = new ScaleAnimation(0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(300);
            tv_car_num.startAnimation(pop);
            ((ViewGroup) v.getParent()).removeView(v);
        });
    }
}
