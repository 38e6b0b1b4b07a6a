/*
 * Binds each goods entry of an order detail to a row showing image, name, number, price and
 * quantity, and opens the goods detail screen when that row is tapped. The row layout is fixed in
 * the constructor, and the base adapter calls convert once per bound item.
 */
package com.cyratix.taoguo.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.GoodsDetailActivity;
import com.cyratix.taoguo.bean.OrderDetailNewBean;
import com.cyratix.taoguo.util.glide.EasyGlide;

public class OrderDetailSecondAdapter extends BaseQuickAdapter<OrderDetailNewBean.GoodsBean, BaseViewHolder> {

    public OrderDetailSecondAdapter() {
        super(R.layout.order_all_list_goods_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, final OrderDetailNewBean.GoodsBean item) {
        EasyGlide.getInstance().showImage(item.goods_image, (ImageView) helper.getView(R.id.goods_iv), R.mipmap.pic_none);
        helper.setText(R.id.goods_name_tv, item.goods_name);
        helper.setText(R.id.goods_weight_tv, item.goods_number);
        // Price and quantity get fixed prefixes, so a price of "12.5" shows as "¥12.5" and a count
        // of "3" as "x3".
        helper.setText(R.id.goods_price_tv, String.format("¥%s", item.goods_price));
        helper.setText(R.id.goods_num_tv, String.format("x%s", item.goods_num));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("goods_id", item.goods_id);
                // The "page" extra is the runtime class's simple name, "OrderDetailSecondAdapter"
                // unless the adapter is subclassed.
                intent.putExtra("page", OrderDetailSecondAdapter.this.getClass().getSimpleName());
                mContext.startActivity(intent);
            }
        });
    }
}
