/*
 * Binds each goods line of a day-order detail into item_today_order_goods. Each line shows an
 * image, name, a combined grade/spec line, price and count. A fruit-box line appears only when the
 * goods carries a box.
 */
package com.cyratix.taoguo.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.TodayOrderDetailBean;
import com.cyratix.taoguo.util.glide.EasyGlide;

/** The goods of one order on the day-order detail: image, name, spec, grade, price, count and fruit box. */
public class TodayOrderGoodsAdapter extends BaseQuickAdapter<TodayOrderDetailBean.OrderBean.OrderGoodsBean, BaseViewHolder> {

    public TodayOrderGoodsAdapter() {
        super(R.layout.item_today_order_goods);
    }

    @Override
    protected void convert(BaseViewHolder helper, TodayOrderDetailBean.OrderBean.OrderGoodsBean item) {
        EasyGlide.getInstance().showImage(5, item.goods_image, (ImageView) helper.getView(R.id.iv_goods), R.mipmap.pic_none);
        helper.setText(R.id.tv_goods_name, item.goods_name);
        // With no grade (null or empty), the spec stands alone and may be null. Otherwise the text
        // is grade, two spaces, then spec or nothing; e.g. grade "A" and spec "5kg" give "A  5kg".
        String spec = TextUtils.isEmpty(item.goods_grade) ? item.goods_spec : item.goods_grade + "  " + (item.goods_spec == null ? "" : item.goods_spec);
        helper.setText(R.id.tv_goods_spec, spec);
        helper.setText(R.id.tv_goods_price, "¥" + item.goods_price);
        helper.setText(R.id.tv_goods_count, "x" + item.goods_num);
        // A box needs both a positive id and its object. setGone(id, true) here makes the line
        // visible, so the text is set only when it will be shown.
        boolean hasBox = item.fruit_box_id > 0 && item.fruit_box != null;
        helper.setGone(R.id.tv_fruit_box, hasBox);
        if (hasBox) {
            helper.setText(R.id.tv_fruit_box, mContext.getString(R.string.confirm_fruit_box, item.fruit_box.fruit_box_name, item.fruit_box.fruit_box_price));
        }
    }
}
