/*
 * Lists pickup stations, showing each DeliveryAddrBean's address and dlyp_address with a checked
 * or unchecked marker taken from isCheck. ll_nav_map is registered as a child click target, so
 * taps on it go to the adapter's item-child click listener instead of the row click.
 */
package com.cyratix.taoguo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.DeliveryAddrBean;

import java.util.List;

public class PickPointsAdapter extends BaseQuickAdapter<DeliveryAddrBean, BaseViewHolder> {
    
    public PickPointsAdapter(List<DeliveryAddrBean> deliveryAddrBeans) {
        super(R.layout.item_pick_station_points, deliveryAddrBeans);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeliveryAddrBean item) {
        // Checked items show addr_h and all others show addr_m; setting the marker on every bind
        // keeps recycled rows correct.
        helper.setImageResource(R.id.iv_address_check,item.isCheck?R.mipmap.addr_h:R.mipmap.addr_m);
        helper.setText(R.id.tv_pick_point,item.address);
        helper.setText(R.id.tv_detail_address,item.dlyp_address);
        helper.addOnClickListener(R.id.ll_nav_map);
    }
}
