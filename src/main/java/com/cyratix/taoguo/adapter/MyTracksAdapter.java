/*
 * Lists browsed goods as TrackBean rows that group headers split by their time value, through
 * isItemHeader and getGroupName. Each row shows the goods name, image, price from getPriceStr, and
 * a delisted or sold-out label. It also shows either a check icon in check mode or an add-to-cart
 * control. When the control finishes adding, the goods image is turned into a cached circular
 * bitmap. That bitmap flies along a curve to the cart view passed to the constructor. The cart
 * then nudges, the count text scales in, and the flying copy fades out and is removed.
 */
package com.cyratix.taoguo.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.SpannableString;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.ShopGoodsBean;
import com.cyratix.taoguo.bean.TrackBean;
import com.cyratix.taoguo.module.home.widget.HomeCartView;
import com.cyratix.taoguo.util.PaoWuXianAnimator;
import com.cyratix.taoguo.util.SpannableUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.glide.EasyGlide;

public class MyTracksAdapter extends BaseQuickAdapter<TrackBean, BaseViewHolder> {
    private View targetCart;
    /**
     * While true, every row shows its check icon and hides the cart control; setCheckMode rebinds
     * all rows so the change applies at once.
     */
    private boolean isCheckMode = false;
    private TextView tv_car_num;
    private ScaleAnimation scale;
    /**
     * Holds circular copies of goods images keyed by goods_image, so a second add of the same
     * goods skips redrawing and cropping.
     */
    private LruCache<String, Bitmap> cacheAnimBmMap;

    public MyTracksAdapter(TextView tv_car_num, View targetCart) {
        super(R.layout.item_track_layout);
        this.targetCart = targetCart;
        this.tv_car_num = tv_car_num;
        initScaleAndMemory();
    }

    public void setCheckMode(boolean isCheckMode) {
        this.isCheckMode = isCheckMode;
        notifyDataSetChanged();
    }

    private void initScaleAndMemory() {
        // Grows the count text from 70% to full size around its center in 300ms; the overshoot of
        // 4 makes it bounce past full size, and the one instance is reused on every add.
        scale = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        scale.setInterpolator(new OvershootInterpolator(4));

        // Sizes are kept in kilobytes on both sides: with a 256MB heap maxMemory is 262144, the
        // cache allows 32768 KB, and sizeOf reports each bitmap's bytes divided by 1024 so the
        // units match.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        cacheAnimBmMap = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    protected void convert(final BaseViewHolder helper, final TrackBean item) {
        // BaseQuickAdapter's setGone shows the view when the flag is true and removes it from
        // layout otherwise, so the check icon exists only in check mode.
        helper.setGone(R.id.iv_check, isCheckMode);
        helper.setImageResource(R.id.iv_check, item.isCheck ? R.mipmap.track_choice : R.mipmap.track_choice_un);
        TextView tv_goods = helper.getView(R.id.tv_goods);
        UiUtil.setTagName(tv_goods, item.goods_grade, item.goods_name);

        TextView salesOutTv = helper.getView(R.id.tv_sales_out);
        //设置商品图片
        final ImageView iv_goods = helper.getView(R.id.iv_goods);
        EasyGlide.getInstance().showImage(10, item.goods_image, iv_goods, R.mipmap.pic_none);
        String priceStr = getPriceStr(item);
        int len = priceStr.length();
        // Only the integer part gets the 24-size span: for "12.50" index is 2 and "12" is
        // enlarged; with no dot index equals the length and the whole price is enlarged.
        int index = priceStr.contains(".") ? priceStr.indexOf(".") : len;
        SpannableString spannableString = SpannableUtil.getSizeSpan(priceStr, 0, index, 24);
        ((TextView) helper.getView(R.id.tv_price)).setText(spannableString);
        helper.setText(R.id.tv_unit, item.unit);

        final HomeCartView cartView = helper.getView(R.id.homeCartView);
        cartView.setCartImageResource(R.mipmap.add_goods_car);
        // A delisted state outranks stock: goods_state other than 1 shows the delisted label even
        // when stock remains, and only listed goods with storage at or below zero show sold out.
        if (item.goods_state != 1) {
            salesOutTv.setVisibility(View.VISIBLE);
            salesOutTv.setText("已下架");
        }else if (item.goods_storage <= 0) {
            salesOutTv.setVisibility(View.VISIBLE);
            salesOutTv.setText("已售罄");
        } else {
            salesOutTv.setVisibility(View.GONE);
        }

        // Adding is allowed only outside check mode, for listed goods in stock, which are the same
        // conditions that hide the status label; goods_id must parse as an int here.
        if(!isCheckMode && item.goods_state == 1 && item.goods_storage > 0) {
            cartView.setVisibility(View.VISIBLE);
            cartView.setData(Integer.parseInt(item.goods_id));
            cartView.setListener(new HomeCartView.AddFinishListener() {
                @Override
                public void onAddFinish() {
                    doAddDataAndAnimate(iv_goods, item);
                }
            });
        } else {
            cartView.setVisibility(View.GONE);
        }

        // Taps on the check icon go to the adapter's item child click listener, which owns the
        // checked state.
        helper.addOnClickListener(R.id.iv_check);
    }

    private void doAddDataAndAnimate(ImageView iv_goods, final TrackBean data) {
        try {
            // The cache key is the image URL, so goods that share an image share one animation
            // bitmap.
            Bitmap startBitmap = cacheAnimBmMap.get(data.goods_image);
            if (startBitmap == null) {
                Drawable drawable = iv_goods.getDrawable();
                Bitmap bmp = null;
                // The image view may hold different drawable types: a Glide bitmap drawable yields
                // its bitmap directly, squaring and transition drawables are drawn onto a new
                // RGB_565 bitmap of their intrinsic size, and any other drawable is taken as a
                // BitmapDrawable.
                if (drawable instanceof GlideBitmapDrawable) {
                    bmp = ((GlideBitmapDrawable) drawable).getBitmap();
                } else if (drawable instanceof SquaringDrawable) {
                    bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bmp);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } else if (drawable instanceof TransitionDrawable) {
                    bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bmp);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } else {
                    bmp = ((BitmapDrawable) drawable).getBitmap();
                }
                startBitmap = UiUtil.getIconCircleBitmap(mContext, bmp, 0);
                cacheAnimBmMap.put(data.goods_image, startBitmap);
            }
            // The flight takes 800ms from the goods image to targetCart; the follow-up effects
            // start only in onEnd, so they play when the copy arrives.
            UiUtil.startAnim(mContext, iv_goods, targetCart, startBitmap, 800, new PaoWuXianAnimator.onPaoWuXianEndListener() {
                @Override
                public void onEnd(final View v_anim) {
                    //其他动画
                    tv_car_num.startAnimation(scale);

                    // Moves the cart down by 3% of its own height over 200ms with an overshoot, as
                    // a small bump when the goods land.
                    TranslateAnimation mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.03f);
                    mAnimation.setInterpolator(new OvershootInterpolator());
                    mAnimation.setDuration(200);
                    targetCart.startAnimation(mAnimation);

                    AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                    animation.setDuration(400);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The animated copy is added to a parent by startAnim, so it is
                            // removed from that parent after the 400ms fade, leaving no stray
                            // views behind.
                            ViewGroup viewGroup = (ViewGroup) v_anim.getParent();
                            viewGroup.removeView(v_anim);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    v_anim.startAnimation(animation);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断该位置是否为分组的第一项
    public boolean isItemHeader(int pos) {
        // Position 0 always starts a group, and later positions start one when their time differs
        // from the previous item: for times A, A, B, positions 0 and 2 are headers; out-of-range
        // positions and null neighbours return false.
        if (pos == 0) {
            return true;
        } else if (pos < mData.size() && mData.get(pos - 1) != null && mData.get(pos) != null) {
            return !mData.get(pos - 1).time.equals(mData.get(pos).time);
        }
        return false;
    }

    //根据分组的位置，回传分组的 tag
    public String getGroupName(int pos) {
        // Returns an empty name for out-of-range positions or null items, so callers can draw a
        // header without checking bounds first.
        return pos < mData.size() && mData.get(pos) != null ? mData.get(pos).time : "";
    }

    private String getPriceStr(TrackBean good) {
        // Only the first price range is used, so goods_price must hold at least one entry;
        // goods_type 1 reads the price and discount_price fields, and other types read the
        // goods_type_ variants.
        ShopGoodsBean.GoodsPricerangeBean goods_price = good.goods_price.get(0);
        // For promotion type 5 the discount is used whenever it is not "***" and parses above
        // zero, with no activity check; otherwise the regular price is shown.
        if(good.goods_promotion_type == 5) {
            if(good.goods_type ==1) {
                if(!"***".equals(goods_price.discount_price) && Double.parseDouble(goods_price.discount_price) > 0) {
                    return goods_price.discount_price;
                } else {
                    return goods_price.price;
                }
            } else {
                if(!"***".equals(goods_price.goods_type_discount_price) && Double.parseDouble(goods_price.goods_type_discount_price) > 0) {
                    return goods_price.goods_type_discount_price;
                } else {
                    return goods_price.goods_type_price;
                }
            }
        }else if (good.goods_promotion_type == 2 || good.goods_promotion_type == 3
                || good.goods_promotion_type == 4) {
            // For promotion types 2 to 4 a discount is shown only while activity_status is 1,
            // neither discount field is "***", and at least one of them is above zero.
            if (good.activity_status == 1 && !"***".equals(goods_price.discount_price) && !"***".equals(goods_price.goods_type_discount_price)
                    && (Double.parseDouble(goods_price.discount_price) > 0 || Double.parseDouble(goods_price.goods_type_discount_price) > 0)) {
                if (good.goods_type == 1) {
                    return goods_price.discount_price;
                } else {
                    return goods_price.goods_type_discount_price;
                }
            } else {
                if (good.goods_type == 1) {
                    return goods_price.price;
                } else {
                    return goods_price.goods_type_price;
                }
            }
        } else {
            // Every other promotion type shows the regular price for its goods type.
            if (good.goods_type == 1) {
                return goods_price.price;
            } else {
                return goods_price.goods_type_price;
            }
        }
    }

}
