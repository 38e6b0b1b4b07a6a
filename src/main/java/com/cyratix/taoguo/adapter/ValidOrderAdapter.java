/*
 * Fills one card per valid order with shop, receiver, a delivery or pickup date line, optional
 * tips, the total and a horizontal strip of goods images. The strip is a nested RecyclerView whose
 * taps ChildTouchListener turns into its own click, which is then forwarded as a click on the
 * whole card. The buy-again button is registered as a child click for the owner's item-child
 * listener.
 */
package com.cyratix.taoguo.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.ValidOrderBean;
import com.cyratix.taoguo.util.ChildTouchListener;

/**
 * One card per day's order (address, warehouse, date and batch): where and when, its goods images
 * and total, and a "再来一单" button reported as the row's child click.
 */
public class ValidOrderAdapter extends BaseQuickAdapter<ValidOrderBean, BaseViewHolder> {

    public ValidOrderAdapter() {
        super(R.layout.item_valid_order);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ValidOrderBean item) {
        helper.setText(R.id.tv_shop_name, item.shopname);
        helper.setText(R.id.tv_receiver, item.true_name + "  " + item.mob_phone);
        // The line is labelled as an expected delivery only when there is no pickup station
        // (dlyp_id 0) and no community point (id <= 0). Either one makes it a pickup time instead.
        helper.setText(R.id.tv_delivery_date, (item.dlyp_id == 0 && item.community_point_id <= 0 ? "预计送达 " : "自提时间 ") + item.delivery_date);
        helper.setText(R.id.tv_order_tips, item.order_tips);
        helper.setGone(R.id.tv_order_tips, item.order_tips != null && !item.order_tips.isEmpty());
        helper.setText(R.id.tv_total_amount, "¥" + item.total_amount);

        RecyclerView rv = helper.getView(R.id.rv_goods);
        rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(new PicStrAdapter(item.order_goods));
        rv.setOnTouchListener(new ChildTouchListener(rv));
        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.itemView.performClick();
            }
        });
        helper.addOnClickListener(R.id.tv_buy_again);
    }
}
