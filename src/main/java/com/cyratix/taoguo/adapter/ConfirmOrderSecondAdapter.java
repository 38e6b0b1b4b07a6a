/*
 * Middle level of the confirm-order list. It binds each shop in a group to its name and to a
 * nested ConfirmOrderThirdAdapter that holds the shop's goods. The shop's store_zone and the group
 * type received from ConfirmOrderFirstAdapter are passed down to it.
 */
package com.cyratix.taoguo.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.ConfirmOrderItemBean;

public class ConfirmOrderSecondAdapter extends BaseQuickAdapter<ConfirmOrderItemBean.ShopBean, BaseViewHolder> {

    /**
     * The group type (1–4) of the parent row, passed unchanged to every goods adapter this one
     * creates.
     */
    private int goodsType;

    public ConfirmOrderSecondAdapter(int goodsType) {
        super(R.layout.confirm_order_goods_item_second_layout);
        this.goodsType = goodsType;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderItemBean.ShopBean item) {
        helper.setText(R.id.tv_shop_name, item.store_name);
        ConfirmOrderThirdAdapter adapter = new ConfirmOrderThirdAdapter(item.store_zone, goodsType);
        RecyclerView rv_good = helper.getView(R.id.rv_good);
        rv_good.setLayoutManager(new LinearLayoutManager(mContext));
        rv_good.setHasFixedSize(true);
        rv_good.setAdapter(adapter);
        adapter.setNewData(item.goods_list);
    }
}
