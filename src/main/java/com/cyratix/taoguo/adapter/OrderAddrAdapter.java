/*
 * Shows delivery addresses with the receiver, phone, default badge and full address. The from
 * value decides whether a selection icon is shown. Arrow taps are passed to the adapter's child
 * click listener.
 */
package com.cyratix.taoguo.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.DeliveryAddrBean;

import java.util.List;

public class OrderAddrAdapter extends BaseQuickAdapter<DeliveryAddrBean, BaseViewHolder> {
    private String from;

    public OrderAddrAdapter(List<DeliveryAddrBean> data, String from) {
        super(R.layout.order_address_item_layout, data);
        this.from = from;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeliveryAddrBean item) {
        // Without a shop name the label falls back to the mobile number followed by a store
        // suffix.
        if(TextUtils.isEmpty(item.shopname)) {
            helper.setText(R.id.receiver_name_tv, item.true_name + "(" + item.mob_phone + "的门店)");
        } else {
            helper.setText(R.id.receiver_name_tv, item.true_name +"(" + item.shopname + ")");
        }
        // The mobile number is preferred, and the landline is shown only when the mobile number is
        // empty.
        helper.setText(R.id.receiver_phone_tv, TextUtils.isEmpty(item.mob_phone) ? item.tel_phone : item.mob_phone);
        helper.setGone(R.id.default_tv, "1".equals(item.is_default));
        helper.setText(R.id.address_content_tv, item.area_info + item.address);
        // Only when opened from an order does the row show a check icon: addresses with a nonzero
        // is_today_address show selected or unselected from isCheck, and those with zero show the
        // shixiao icon instead.
        if("order".equals(from)) {
            helper.setGone(R.id.address_check_iv, true);
            if(item.is_today_address != 0){
                helper.setImageResource(R.id.address_check_iv, item.isCheck ? R.mipmap.addr_h : R.mipmap.addr_m);
            } else {
                helper.setImageResource(R.id.address_check_iv, R.mipmap.shixiao);
            }
        } else {
            helper.setGone(R.id.address_check_iv, false);
        }
        // Every row except the last shows a divider; for a three-row list, positions 0 and 1 have
        // one and position 2 does not.
        helper.setGone(R.id.divider_view, helper.getAdapterPosition() != getItemCount() - 1);
        helper.addOnClickListener(R.id.address_arrow_iv);
    }
}
