/*
 * Shows one row per shop order of an order detail: store name, order number, and delivery date and
 * time. Tapping the store opens its shop page. A nested vertical list shows the order's goods
 * through OrderDetailSecondAdapter. An evaluate button appears only when the order's button group
 * allows evaluation and opens GoodsEvaluationActivity for that order.
 */
package com.cyratix.taoguo.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.GoodsEvaluationActivity;
import com.cyratix.taoguo.activity.ShopNewActivity;
import com.cyratix.taoguo.bean.OrderDetailNewBean;

import java.util.List;

public class NewOrderDetailFirstAdapter extends BaseQuickAdapter<OrderDetailNewBean.ShopOrderBean, BaseViewHolder> {

    public NewOrderDetailFirstAdapter(List<OrderDetailNewBean.ShopOrderBean> shop_order) {
        super(R.layout.new_order_detail_item, shop_order);
    }

    @Override
    protected void convert(BaseViewHolder helper, final OrderDetailNewBean.ShopOrderBean item) {
        helper.setText(R.id.store_name_tv, item.store_name);
        helper.setText(R.id.tv_order_sn, String.format("订单号：%s", item.order_sn));
        // The delivery date and time come from the first goods entry, so each shop order needs at
        // least one item in goods_list.
        helper.setText(R.id.tv_delivery_time, String.format("发货时间：%s   %s", item.goods_list.get(0).delivery_date, item.goods_list.get(0).predict_delivery_time));

        ((LinearLayout) helper.getView(R.id.ll_store_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopNewActivity.startActivity(mContext, item.store_id);
            }
        });

        // A new nested adapter is created on every bind, so a recycled row shows only the current
        // shop order's goods.
        final OrderDetailSecondAdapter adapter = new OrderDetailSecondAdapter();
        RecyclerView rv_goods = helper.getView(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(mContext));
        rv_goods.setHasFixedSize(true);
        rv_goods.setAdapter(adapter);

        adapter.setNewData(item.goods_list);

        TextView tv_comment = helper.getView(R.id.tv_comment);
        // A missing button group is treated like evaluation not allowed, and the button is hidden.
        if(item.botton_group != null && item.botton_group.if_evaluation) {
            tv_comment.setVisibility(View.VISIBLE);
            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GoodsEvaluationActivity.class);
                    intent.putExtra("order_id", item.order_id);
                    mContext.startActivity(intent);
                }
            });
        } else {
            tv_comment.setVisibility(View.GONE);
        }

    }

}
