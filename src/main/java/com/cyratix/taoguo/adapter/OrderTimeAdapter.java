/*
 * Lists selectable time options, one row per OrderTimeBean showing its showTime. The item's
 * isCheck flag sets the text colour and marker, so a caller changes the selection by changing
 * isCheck and refreshing the adapter.
 */
package com.cyratix.taoguo.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.OrderTimeBean;

import java.util.List;

public class OrderTimeAdapter extends BaseQuickAdapter<OrderTimeBean, BaseViewHolder> {

    public OrderTimeAdapter(List<OrderTimeBean> data) {
        super(R.layout.item_order_time,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderTimeBean item) {
        // Both branches set the colour and marker explicitly, so a recycled row never keeps the
        // checked look of another item.
        if(item.isCheck){
            helper.setTextColor(R.id.tv_time, ContextCompat.getColor(mContext,R.color.colorPrimary));

            helper.setImageResource(R.id.iv_choose,R.mipmap.addr_h);
        }else{
            helper.setTextColor(R.id.tv_time,ContextCompat.getColor(mContext,R.color.black_66));

            helper.setImageResource(R.id.iv_choose,R.mipmap.addr_m);

        }
        helper.setText(R.id.tv_time,item.showTime);

    }
}
