/*
 * Lists filter or sort conditions and marks the one whose order_key equals the key given at
 * construction with orange text and a visible check image. Every other row uses dark text and an
 * invisible check.
 */
package com.cyratix.taoguo.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.FilterConditionBean;

import java.util.List;

public class SomeConditionAdapter extends BaseQuickAdapter<FilterConditionBean, BaseViewHolder> {
    private String order_key;

    public SomeConditionAdapter(List<FilterConditionBean> data, String order_key) {
        super(R.layout.item_condition, data);
        this.order_key = order_key;
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterConditionBean item) {
        helper.setText(R.id.tv_name, item.order_name);
        // equals is called on each item's order_key, so that field must be non-null; a null key
        // passed to the constructor matches no row.
        helper.setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, item.order_key.equals(order_key) ? R.color.colorPrimaryOrange : R.color.black_53));
        helper.setVisible(R.id.iv_select, item.order_key.equals(order_key));
    }
}
