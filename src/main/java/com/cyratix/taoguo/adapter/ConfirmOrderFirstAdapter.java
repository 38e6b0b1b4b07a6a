/*
 * Binds each confirm-order group (ConfirmOrderItemBean) into one row with a type-specific header,
 * a delivery or pickup time section, an optional freight and freight-coupon block, a nested shop
 * list built by ConfirmOrderSecondAdapter, and the goods and box totals. The deliveryType given to
 * the constructor decides which sections appear: "is_talls" hides the time section, only
 * "isnot_dlyp" or "is_community" show the freight block, and only "isnot_dlyp" adds the coupon row
 * and the shipping-rule button. The submit_time field is shared by all rows. Picking a time in any
 * row's list overwrites it and reports it through OnSubmitTimeGetListener. Clicks reach the caller
 * only after setListener has been called.
 */
package com.cyratix.taoguo.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.ConfirmOrderItemBean;
import com.cyratix.taoguo.bean.DeliveryTimeBean;
import com.cyratix.taoguo.bean.OrderTimeBean;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.SpannableUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderFirstAdapter extends BaseQuickAdapter<ConfirmOrderItemBean, BaseViewHolder> {

    /**
     * Starts as the constructor value, so a time chosen earlier is shown checked when the time
     * list is first built. It is overwritten on every time click in any row.
     */
    private String submit_time;    //发货时间对应的提交订单参数
    /**
     * Compared against "is_talls", "isnot_dlyp" and "is_community". Any other value shows the time
     * section but hides the freight block.
     */
    private String deliveryType;
    private OnSubmitTimeGetListener listener;

    public void setListener(OnSubmitTimeGetListener listener) {
        this.listener = listener;
    }

    public ConfirmOrderFirstAdapter(String deliveryType, String submit_time) {
        super(R.layout.confirm_order_goods_item_new_layout);
        this.deliveryType = deliveryType;
        this.submit_time = submit_time;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderItemBean item) {
        //设置订单商品类型和是否展示机制
        LinearLayout ll_order_title = helper.getView(R.id.ll_order_title);
        TextView tv_order_info = helper.getView(R.id.tv_order_info);
        // Type 4 gets tighter vertical padding (4dp against 10dp) and smaller info text (10
        // against 12). The context check guards the dip2px calls.
        if (mContext != null) {
            if (item.type != 4) {
                ll_order_title.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10));
                tv_order_info.setTextSize(12);
            } else {
                ll_order_title.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 4));
                tv_order_info.setTextSize(10);
            }
        }
        // Types outside 1–4 leave the header text and background as the recycled view had them.
        // Type 1 keeps tv_order_info's text, while types 2–4 clear it.
        if (item.type == 1) {
            helper.setText(R.id.tv_order_type, "普通商品");
            ll_order_title.setBackgroundResource(R.drawable.order_normal_title_bg);
        } else if (item.type == 2) {
            helper.setText(R.id.tv_order_type, "单独配送商品");
            ll_order_title.setBackgroundResource(R.drawable.order_normal_title_bg);
            tv_order_info.setText("");
        } else if (item.type == 3) {
            // The presell date is month and day joined by a dash. For example, send_month 5 and
            // send_day 20 give "预售商品(5-20)".
            helper.setText(R.id.tv_order_type, "预售商品(" + item.send_month + "-" + item.send_day + ")");
            ll_order_title.setBackgroundResource(R.drawable.order_presell_title_bg);
            tv_order_info.setText("");
        } else if (item.type == 4) {
            helper.setText(R.id.tv_order_type, "预售商品(" + item.send_month + "-" + item.send_day + ")-单独配送");
            ll_order_title.setBackgroundResource(R.drawable.order_presell_title_bg);
            tv_order_info.setText("");
        }
        //设置订单发货方式和时间
        LinearLayout ll_send_type_time = helper.getView(R.id.ll_send_type_time);
        // The row is made visible again before filling. setDeliveryTypeTime may still hide it when
        // the group has no time data.
        if (!TextUtils.equals("is_talls", deliveryType)) {
            ll_send_type_time.setVisibility(View.VISIBLE);
            setDeliveryTypeTime(item, helper.getAdapterPosition(), helper);
        } else {
            ll_send_type_time.setVisibility(View.GONE);
        }
        //设置订单商品运费
        LinearLayout ll_ship_bottom_info = helper.getView(R.id.ll_ship_bottom_info);
        // The freight block appears only for these two delivery types. Every other type hides the
        // whole bottom section.
        if (TextUtils.equals("isnot_dlyp", deliveryType) || TextUtils.equals("is_community", deliveryType)) {
            LinearLayout ll_goods_ship = helper.getView(R.id.ll_goods_ship);
            ImageView iv_ship_introduce = helper.getView(R.id.iv_ship_introduce);
            TextView tv_ship_title = helper.getView(R.id.tv_ship_title);
            TextView tv_current_title = helper.getView(R.id.tv_current_title);
            TextView tv_current_volume = helper.getView(R.id.tv_current_volume);
            TextView tv_ship_amounts = helper.getView(R.id.tv_ship_amounts);
            ll_ship_bottom_info.setVisibility(View.VISIBLE);
            String title = "";
            // Unlike the header, any type other than 1–3 falls through to the presell
            // single-delivery title, so this always sets some text.
            if (item.type == 1) {
                title = "普通商品运费";
            } else if (item.type == 2) {
                title = "单独配送商品运费";
            } else if (item.type == 3) {
                title = "预售商品(" + item.send_month + "-" + item.send_day + ")运费";
            } else {
                title = "预售单独配送商品(" + item.send_month + "-" + item.send_day + ")运费";
            }

            tv_ship_title.setText(title);
            tv_current_title.setText("本次体积");
            tv_current_volume.setText(item.current_total_volume);
            tv_ship_amounts.setText("¥" + item.predict_shipping_amount);
            LinearLayout ll_ship_amounts = helper.getView(R.id.ll_ship_amounts);
            LinearLayout ll_ship_coupon = helper.getView(R.id.ll_ship_coupon);
            if (TextUtils.equals("isnot_dlyp", deliveryType)) {
                iv_ship_introduce.setVisibility(View.VISIBLE);  //显示配送说明按钮
                ll_goods_ship.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.navShipRule();
                        }
                    }
                });
                // predict_shipping_amount must be numeric text, because parseDouble throws on null
                // or non-numeric input. A positive fee shows the coupon row with no padding under
                // the amount. A fee of zero or less hides the row and adds 12dp of bottom padding.
                if (Double.parseDouble(item.predict_shipping_amount) > 0) {
                    ll_ship_coupon.setVisibility(View.VISIBLE);
                    if (mContext != null) {
                        ll_ship_amounts.setPadding(0, 0, 0, 0);
                    }
                    TextView tv_more_coupon = helper.getView(R.id.tv_more_coupon);
                    TextView tv_ship_coupon_amounts = helper.getView(R.id.tv_ship_coupon_amounts);
                    // There are three states. If coupons exist and one is chosen (id > 0), the red
                    // "- ¥price" shows, with the max-price notice above it when present. If
                    // coupons exist but none is chosen, the notice shows as a red badge, or the
                    // field is left blank. With no coupons, the gray "none available" hint shows.
                    if (item.shipping_coupon_list != null && !item.shipping_coupon_list.isEmpty()) {
                        if (item.shipping_coupon_id > 0) {
                            if (TextUtils.isEmpty(item.shipping_coupon_max_price_notice)) {
                                tv_more_coupon.setVisibility(View.GONE);
                            } else {
                                tv_more_coupon.setVisibility(View.VISIBLE);
                                tv_more_coupon.setText(item.shipping_coupon_max_price_notice);
                            }
                            tv_ship_coupon_amounts.setBackgroundResource(R.drawable.shape_white_bg);
                            tv_ship_coupon_amounts.setTextSize(13);
                            tv_ship_coupon_amounts.setTextColor(ContextCompat.getColor(mContext, R.color.red_ff35));
                            tv_ship_coupon_amounts.setText(String.format("- ¥%s", item.shipping_coupon_price));
                        } else {
                            tv_more_coupon.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(item.shipping_coupon_max_price_notice)) {
                                tv_ship_coupon_amounts.setBackgroundResource(R.drawable.ship_coupon_red_bg);
                                tv_ship_coupon_amounts.setTextSize(10);
                                tv_ship_coupon_amounts.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                tv_ship_coupon_amounts.setText(item.shipping_coupon_max_price_notice);
                            } else {
                                tv_ship_coupon_amounts.setBackgroundResource(R.drawable.shape_white_bg);
                                tv_ship_coupon_amounts.setText("");
                                // This clears a hint left on a recycled row by the no-coupon
                                // branch below.
                                tv_ship_coupon_amounts.setHint(null);
                            }
                        }
                    } else {
                        tv_more_coupon.setVisibility(View.GONE);
                        tv_ship_coupon_amounts.setBackgroundResource(R.drawable.shape_white_bg);
                        tv_ship_coupon_amounts.setTextSize(12);
                        tv_ship_coupon_amounts.setTextColor(ContextCompat.getColor(mContext, R.color.black_99));
                        // This is a hint, so it shows only while the view holds no text; a recycled
                        // row's amount is cleared for it.
                        tv_ship_coupon_amounts.setText("");
                        tv_ship_coupon_amounts.setHint("暂无可用优惠券");
                    }
                    ll_ship_coupon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // The position is read when the click happens, so it stays correct
                                // if the row has moved since binding.
                                listener.onSwitchShipCoupon(item, helper.getAdapterPosition());
                            }
                        }
                    });
                } else {
                    if (mContext != null) {
                        ll_ship_amounts.setPadding(0, 0, 0, DisplayUtil.dip2px(mContext, 12));
                    }
                    ll_ship_coupon.setVisibility(View.GONE);
                }
            } else {
                iv_ship_introduce.setVisibility(View.GONE);
                if (mContext != null) {
                    ll_ship_amounts.setPadding(0, 0, 0, DisplayUtil.dip2px(mContext, 12));
                }
                ll_ship_coupon.setVisibility(View.GONE);
            }
        } else {
            ll_ship_bottom_info.setVisibility(View.GONE);
        }
        //加载子类数据
        ConfirmOrderSecondAdapter adapter = new ConfirmOrderSecondAdapter(item.type);
        RecyclerView rv_shop_goods = helper.getView(R.id.rv_shop_goods);
        rv_shop_goods.setLayoutManager(new LinearLayoutManager(mContext));
        rv_shop_goods.setHasFixedSize(true);
        rv_shop_goods.setAdapter(adapter);
        adapter.setNewData(item.list);
        // The tv_mark tap goes through BaseQuickAdapter's child-click listener, not through
        // OnSubmitTimeGetListener.
        helper.addOnClickListener(R.id.tv_mark);  //添加订单点击事件
        //设置总价
        helper.setText(R.id.tv_total_price, "¥" + item.type_goods_total);
        helper.setText(R.id.tv_box_price, "¥" + item.store_box_amount_total);
    }

    //订单发货方式和时间
    private void setDeliveryTypeTime(ConfirmOrderItemBean item, int position, BaseViewHolder helper) {
        LinearLayout ll_send_type_time = helper.getView(R.id.ll_send_type_time);
        TextView tvDeliveryTime = helper.getView(R.id.tv_delivery_time);
        RelativeLayout rlSendType = helper.getView(R.id.rl_send_type);
        LinearLayout llMultiTime = helper.getView(R.id.ll_multi_time);
        RecyclerView rvTime = helper.getView(R.id.rv_time);
        TextView tvDeliveryType = helper.getView(R.id.tv_delivery_type);
        if (!TextUtils.isEmpty(item.send_date_lable)) {
            rlSendType.setVisibility(View.VISIBLE);
            llMultiTime.setVisibility(View.GONE);
            if (TextUtils.equals("isnot_dlyp", deliveryType)) {
                String content = "预计送达：" + item.send_date_lable;
                // "预计送达：" is 5 characters long, so coloring from index 5 to the end tints only the
                // date label orange.
                SpannableString spannableString = SpannableUtil.getFontColorSpan(content, 5, content.length(), "#F18e00");
                tvDeliveryType.setText("配送时间");
                tvDeliveryTime.setText(spannableString);
            } else {
                tvDeliveryType.setText("自提时间");
                tvDeliveryTime.setText(item.send_date_lable);
                tvDeliveryTime.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            }
        } else {
            List<DeliveryTimeBean> send_date_arr = item.send_date_arr;
            // With neither a label nor any dates, the whole time row is hidden, overriding the
            // VISIBLE that convert set.
            if (send_date_arr == null || send_date_arr.isEmpty()) {
                ll_send_type_time.setVisibility(View.GONE);
            } else {
                List<OrderTimeBean> mOrderTimeList = new ArrayList<>();
                // The dates and slots are flattened into one list, one entry per slot, shown as
                // the date label followed by the slot text. For example, 2 dates with 3 slots each
                // give 6 entries. Each date's time_child must be non-null.
                for (DeliveryTimeBean deliveryTime : send_date_arr) {
                    for (DeliveryTimeBean.TimeChildBean timeChild : deliveryTime.time_child) {
                        OrderTimeBean orderTimeBean = new OrderTimeBean();
                        orderTimeBean.showTime = deliveryTime.date_lable + timeChild.delivery_time;
                        orderTimeBean.submit_time = timeChild.submit_time;
                        mOrderTimeList.add(orderTimeBean);
                    }
                }
                ll_send_type_time.setVisibility(View.VISIBLE);
                rlSendType.setVisibility(View.GONE);
                llMultiTime.setVisibility(View.VISIBLE);
                TextView tv_choose_time_title = helper.getView(R.id.tv_choose_time_title);
                if (TextUtils.equals("isnot_dlyp", deliveryType)) {
                    tv_choose_time_title.setText("请选择配送时间");
                } else {
                    tv_choose_time_title.setText("请选择自提时间");
                }
                OrderTimeAdapter adapter = new OrderTimeAdapter(mOrderTimeList);
                rvTime.setLayoutManager(new LinearLayoutManager(mContext));
                rvTime.setAdapter(adapter);
                // This checks the entry matching the current submit_time before the first draw.
                setOrderTimeList(mOrderTimeList, adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The chosen slot's value replaces the adapter-wide submit_time, then the
                        // checks are redrawn and the caller is told, together with the delivery
                        // type.
                        submit_time = mOrderTimeList.get(position).submit_time;
                        setOrderTimeList(mOrderTimeList, (OrderTimeAdapter) adapter);
                        if (listener != null) {
                            listener.onGetSubmitTime(deliveryType, submit_time);
                        }
                    }
                });
            }
        }
    }

    /**
     * If submit_time is empty, nothing is marked and nothing is refreshed. Otherwise every entry
     * whose submit_time matches is checked (duplicates included), all others are unchecked, and
     * the list is redrawn.
     */
    private void setOrderTimeList(List<OrderTimeBean> list, OrderTimeAdapter adapter) {
        if (!TextUtils.isEmpty(submit_time)) {
            for (int i = 0; i < list.size(); i++) {
                if (submit_time.equals(list.get(i).submit_time)) {
                    list.get(i).isCheck = true;
                } else {
                    list.get(i).isCheck = false;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each callback fires from a click: navShipRule from the freight title row, onGetSubmitTime
     * after a time pick, and onSwitchShipCoupon from the coupon row.
     */
    public interface OnSubmitTimeGetListener {
        void navShipRule();    //配送运费规则

        void onGetSubmitTime(String deliveryType, String submitTime);

        void onSwitchShipCoupon(ConfirmOrderItemBean item, int position);
    }
}
