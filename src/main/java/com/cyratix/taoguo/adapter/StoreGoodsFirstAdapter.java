/*
 * Renders store goods grouped by category: each row is one ListTypeBean with a title and a nested
 * vertical list of its goods. The nested list is driven by a new ShopGoodsAdapter that receives
 * the host screen's cart count text and cart icon views. Tapping a nested item opens the goods
 * detail screen with a shared-image transition.
 */
package com.cyratix.taoguo.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.GoodsDetailActivity;
import com.cyratix.taoguo.bean.StoreDetailBean;
import com.cyratix.taoguo.util.UiUtil;

public class StoreGoodsFirstAdapter extends BaseQuickAdapter<StoreDetailBean.ListTypeBean, BaseViewHolder> {
    /**
     * Cart icon and count views belong to the host screen and are handed unchanged to every nested
     * adapter.
     */
    private ImageView iv_car;
    private TextView tv_car_num;

    public StoreGoodsFirstAdapter(TextView tv_car_num, ImageView iv_car) {
        super(R.layout.item_store_first_goods_layout);
        this.tv_car_num = tv_car_num;
        this.iv_car = iv_car;
    }

    @Override
    protected void convert(BaseViewHolder helper, final StoreDetailBean.ListTypeBean item) {
        // mData is the whole group list, so when there is only one category its title is hidden,
        // and with two or more every row shows its label.
        if (mData.size() == 1) {
            helper.setGone(R.id.tv_title, false);
        } else {
            helper.setGone(R.id.tv_title, true);
            helper.setText(R.id.tv_title, item.label);
        }

        RecyclerView rv_child_goods = helper.getView(R.id.rv_child_goods);
        // A new child adapter and layout manager are created on each bind, replacing whatever the
        // recycled RecyclerView held before.
        ShopGoodsAdapter shopGoodsAdapter = new ShopGoodsAdapter(tv_car_num, iv_car, 0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_child_goods.setLayoutManager(linearLayoutManager);
        rv_child_goods.setAdapter(shopGoodsAdapter);
        shopGoodsAdapter.setNewData(item.goods_list);
        shopGoodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position comes from the nested adapter, which holds this same goods_list, so it
                // indexes that list directly.
                if (item.goods_list.isEmpty()) return;
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("goods_id", item.goods_list.get(position).goods_id);
                intent.putExtra("goods_image_url", item.goods_list.get(position).goods_image);
                intent.putExtra("page", StoreGoodsFirstAdapter.this.getClass().getSimpleName());
                // The tapped item's own iv_good is used as the source view for the image
                // transition.
                UiUtil.startActivityByImageMove(mContext, intent, (ImageView) view.findViewById(R.id.iv_good));
            }
        });

    }
}
