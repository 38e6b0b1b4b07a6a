/*
 * Shows each MineFunctionBean in the mine_item_function layout, as an icon resource plus a title.
 */
package com.cyratix.taoguo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.MineFunctionBean;

public class MineFunctionAdapter extends BaseQuickAdapter<MineFunctionBean, BaseViewHolder> {

    public MineFunctionAdapter() {
        super(R.layout.mine_item_function);
    }

    @Override
    protected void convert(BaseViewHolder helper, MineFunctionBean item) {
        // item.icon must be a drawable resource id, because it is passed to setImageResource.
        helper.setImageResource(R.id.iv_function, item.icon);
        helper.setText(R.id.tv_function, item.title);
    }
}
