/*
 * Shows today's orders in groups, where each item is a list of OrderBean. The first element of a
 * group supplies the header title, tips and a state-based colour and background, and the whole
 * group goes to a nested TodayOrderDetailStoreAdapter. Those nested adapters run countdown timers,
 * so each one is tracked in countList. Rebinding a row cancels its old child's timers, and the
 * host calls cancelAllAdapterCount to stop all of them and empty the list.
 */
package com.cyratix.taoguo.adapter;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.TodayOrderDetailBean;

import java.util.ArrayList;
import java.util.List;

public class TodayDetailOrderAdapter extends BaseQuickAdapter<List<TodayOrderDetailBean.OrderBean>, BaseViewHolder> {


    private List<TodayOrderDetailStoreAdapter> countList = new ArrayList<>();

    public TodayDetailOrderAdapter() {
        super(R.layout.item_detail_order);
    }

    @Override
    protected void convert(BaseViewHolder helper, List<TodayOrderDetailBean.OrderBean> item) {
        // Each group must hold at least one order, since get(0) throws on an empty list.
        helper.setText(R.id.tv_order_title, item.get(0).order_state_button + "订单");
        helper.setGone(R.id.iv_fresh_tag, "gbd".equals(item.get(0).store_zone));
        helper.setText(R.id.tv_order_tips, item.get(0).order_tips);

        int txtColor = ContextCompat.getColor(mContext, R.color.white);
        // header background by order state; unknown states keep the wait-send style
        int bgResId = R.drawable.wait_send_header_bg;
        // State 10 uses the wait-pay header, 30 the wait-receive header, and 40 a white header
        // with gray title text; 20 and any other value keep the wait-send header.
        if (20 == item.get(0).order_state) {
            bgResId = R.drawable.wait_send_header_bg;
        } else if (10 == item.get(0).order_state) {
            bgResId = R.drawable.wait_pay_header_bg;
        } else if (30 == item.get(0).order_state) {
            bgResId = R.drawable.wait_receive_header_bg;
        } else if (40 == item.get(0).order_state) {
            bgResId = R.drawable.shape_white_topr10_bottom_line;
            txtColor = ContextCompat.getColor(mContext, R.color.black_66);
        }
        helper.setTextColor(R.id.tv_order_title, txtColor);
        helper.setBackgroundRes(R.id.rl_title, bgResId);


        // Orders in zone "gbd" show the fresh tag, and a state-40 order gets its finished variant;
        // every other zone hides the tag.
        if ("gbd".equals(item.get(0).store_zone)) {
            helper.setGone(R.id.iv_fresh_tag, true);
            if (40 == item.get(0).order_state) {
                helper.setImageResource(R.id.iv_fresh_tag, R.mipmap.fresh_buble_tag_finish);
            } else {
                helper.setImageResource(R.id.iv_fresh_tag, R.mipmap.fresh_buble_tag);
            }

        } else {
            helper.setGone(R.id.iv_fresh_tag, false);
        }
        //商店
        RecyclerView rv_store = helper.getView(R.id.rv_store);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_store.setLayoutManager(linearLayoutManager);
        rv_store.setHasFixedSize(true);
        // A rebind replaces the row's child adapter, so its countdowns stop and it leaves countList.
        if (rv_store.getAdapter() instanceof TodayOrderDetailStoreAdapter && null != countList) {
            ((TodayOrderDetailStoreAdapter) rv_store.getAdapter()).cancelAllTimers();
            countList.remove(rv_store.getAdapter());
        }
        // The child receives the whole group list as well as this group.
        TodayOrderDetailStoreAdapter storeAdapter = new TodayOrderDetailStoreAdapter(mData, item);
        rv_store.setAdapter(storeAdapter);

        // Holds the child adapter of each bound row until cancelAllAdapterCount clears it.
        if (null != countList) countList.add(storeAdapter);

    }

    /**
     * 停止所有商品子列表的倒计时
     */
    public void cancelAllAdapterCount() {
        // After clearing, rows bound later add their new child adapters to the list again.
        if (null != countList) {
            for (int i = 0; i < countList.size(); i++) {
                countList.get(i).cancelAllTimers();
            }
            countList.clear();
        }
    }
}
