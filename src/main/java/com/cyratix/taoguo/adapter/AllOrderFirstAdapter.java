/*
 * Binds each shop of an order: its name and a horizontal list of goods pictures. On each bind, one
 * click listener is built that opens OrderDetailActivity with the adapter's pay_sn. That listener
 * is attached to both the row and the picture list.
 */
package com.cyratix.taoguo.adapter;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.OrderDetailActivity;
import com.cyratix.taoguo.bean.AllOrderShopItemBean;
import com.cyratix.taoguo.util.ChildTouchListener;

import java.util.List;

/**
 * The shops of one order row and their goods pictures. A tap on a shop or its pictures opens the
 * order's detail by pay_sn, like a tap on the row.
 */
public class AllOrderFirstAdapter extends BaseQuickAdapter<AllOrderShopItemBean, BaseViewHolder> {
    private final String pay_sn;

    public AllOrderFirstAdapter(List<AllOrderShopItemBean> data, String pay_sn) {
        super(R.layout.order_all_list_shop_item, data);
        this.pay_sn = pay_sn;
    }

    @Override
    protected void convert(BaseViewHolder helper, AllOrderShopItemBean item) {
        helper.setText(R.id.store_name_tv, item.store_name);
        // Built on every bind, and it uses only the adapter's pay_sn and context.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // The adapter's pay_sn goes under the order_id key, so every shop in the row opens
                // the same detail.
                intent.putExtra("order_id", pay_sn);
                mContext.startActivity(intent);
            }
        };
        RecyclerView rv = helper.getView(R.id.rv_goods);
        rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // A fresh PicAdapter is made on every bind and holds that shop's goods_list.
        PicAdapter adapter = new PicAdapter();
        rv.setAdapter(adapter);
        adapter.setNewData(item.goods_list);
        rv.setOnTouchListener(new ChildTouchListener(rv));
        rv.setOnClickListener(open);
        helper.itemView.setOnClickListener(open);
    }
}
