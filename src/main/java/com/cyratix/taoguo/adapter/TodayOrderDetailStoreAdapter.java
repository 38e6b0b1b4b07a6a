/*
 * Binds each store order of a day's order list into a row showing the store name, the state text
 * and its colour, an optional store address, the goods count and total, a nested goods list, and
 * action buttons chosen by the order's botton_group flags. Orders in state 10 with a positive
 * count_down_time run a TimerCountUtil countdown, kept in countUtilHashMap under its TextView, and
 * the hosting activity reloads when it ends. Most action buttons open a confirm dialog, post
 * order_id to a server endpoint, show the returned message and, on code 200, either post
 * OrderDetailEmptyMessage or call refreshData. The payment button loads pay methods once, caches
 * them and allows one PayMethodChoosePopup at a time. mContext is cast to TodayOrderDetailActivity
 * in several places, so the list must live in that activity.
 */
package com.cyratix.taoguo.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.GoodsEvaluationActivity;
import com.cyratix.taoguo.activity.OrderDetailActivity;
import com.cyratix.taoguo.activity.TodayOrderDetailActivity;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.bean.TodayOrderDetailBean;
import com.cyratix.taoguo.event.OrderDetailEmptyMessage;
import com.cyratix.taoguo.util.ChildTouchListener;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.TimerCountUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.ComNetUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.util.payutils.PayGoodsWindowUtil;
import com.cyratix.taoguo.view.popwindow.PayMethodChoosePopup;
import com.cyratix.taoguo.view.xpopup.XPopup;
import com.cyratix.taoguo.view.xpopup.enums.PopupStatus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are TodayOrderDetailBean.OrderBean items inflated from today_order_detail_item_store, and
 * each bind rebuilds the whole row in convert.
 */
public class TodayOrderDetailStoreAdapter extends BaseQuickAdapter<TodayOrderDetailBean.OrderBean, BaseViewHolder> {
    /**
     * Only read after a successful cancel or refund: a null list, or one group while this adapter
     * holds one row, counts as the last order left, so OrderDetailEmptyMessage is posted instead
     * of reloading.
     */
    private List<List<TodayOrderDetailBean.OrderBean>> orderList;
    /**
     * Null until the first payment tap loads the methods, then the cached list serves every later
     * payment from this adapter.
     */
    private List<PayMethodBean> mPaymentList;
    /**
     * The last popup created, kept so popPayWindow can refuse to open another while this one is
     * not dismissed.
     */
    private PayMethodChoosePopup mPayMethodPop;
   /**
    * Keyed by the countdown TextView, not by order, because row views are recycled: rebinding a
    * view finds and replaces the timer that view was running.
    */
   private Map<TextView, TimerCountUtil> countUtilHashMap;

    /**
     * data is the row list handed to BaseQuickAdapter with the row layout, while orderList is kept
     * only for the last-order test after cancel and refund.
     */
    public TodayOrderDetailStoreAdapter(List<List<TodayOrderDetailBean.OrderBean>> orderList, List<TodayOrderDetailBean.OrderBean> data) {
        super(R.layout.today_order_detail_item_store, data);
        this.orderList = orderList;
       countUtilHashMap = new HashMap<>();
    }

    /**
     * Starts a countdown on tvSum, first cancelling any timer still mapped to that view so two
     * timers never write into one TextView, then registers the new one in the map.
     */
    private void startTimer(TextView tvSum, long countDownTime)
    {
        TimerCountUtil countUtil = countUtilHashMap.get(tvSum);
        if(countUtil!=null)
        {
            countUtil.cancel();
        }

        // The seconds value is scaled by 1000 in long arithmetic, e.g. count_down_time 90 gives
        // 90000, and the view text is prefixed with "距结束 ".
        TimerCountUtil timer = new TimerCountUtil(countDownTime*1000, tvSum,"距结束 ");
        // When the countdown finishes the activity reloads, so the expired order comes back from
        // the server with its new state and buttons.
        timer.setCallback(new TimerCountUtil.ITimerCallback() {
            @Override
            public void doStop() {
                ((TodayOrderDetailActivity)mContext).refreshData();
            }
        });
        timer.start();
        // Stored so cancelAllTimers and the next bind of this same view can stop it.
        countUtilHashMap.put(tvSum,timer);

    }

    /**
     * Stops every running countdown and empties the map; until this runs, timers keep ticking and
     * can still call refreshData when they end, even for rows no longer on screen.
     */
    public void cancelAllTimers(){
        for (Map.Entry<TextView,TimerCountUtil> entry : countUtilHashMap.entrySet()) {
            TimerCountUtil timer = entry.getValue();
            if ( timer!=null ) {
                timer.cancel();
            }
        }
        countUtilHashMap.clear();
    }

    /**
     * Posts order_id through ComNetUtil.loadIfShipCouponChanged, and when its listener reports
     * onNeedChange the activity's startCouponForResult is started. Used after a successful cancel
     * or refund that does not empty the list.
     */
    private void refreshUpdateCoupons(String order_id){
        Map<String, String> map = new HashMap<>();
        map.put("order_id",order_id);
        ComNetUtil.loadIfShipCouponChanged(mContext, map, new ComNetUtil.OnNeedNavListener(){
            @Override
            public void onNeedChange(JSONObject errorJson) {
                ((TodayOrderDetailActivity)mContext).startCouponForResult();
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, final TodayOrderDetailBean.OrderBean item) {
        helper.setText(R.id.store_name_tv, item.store_name);
        final TextView tv_count_view = (TextView) helper.getView(R.id.tv_count_view);
        // Hidden and stopped by default so a recycled view doesn't keep showing or running another
        // order's countdown. Only state 10 with a positive count_down_time shows it again.
        tv_count_view.setVisibility(View.GONE);
        // remove rather than get, so a view whose new order has no countdown leaves no stale entry
        // that cancelAllTimers would still hold.
        TimerCountUtil oldTimer = countUtilHashMap.remove(tv_count_view);
        if (oldTimer != null) oldTimer.cancel();
        // Any order_state other than 10, 20, 30 or 40 gets the layout's colour again, so a recycled
        // row doesn't keep the previous order's colour.
        if (20 == item.order_state) {
            helper.setTextColor(R.id.tv_order_state, ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else if (10 == item.order_state) {
            helper.setTextColor(R.id.tv_order_state, Color.parseColor("#F5483A"));

            // A count_down_time of 0 or below leaves the view hidden and starts no timer, e.g. an
            // order in state 10 with count_down_time 0 shows only its state text.
            if(item.count_down_time>0)
            {
                tv_count_view.setVisibility(View.VISIBLE);
                startTimer(tv_count_view,item.count_down_time);
            }else{
                tv_count_view.setVisibility(View.GONE);
            }
        } else if (30 == item.order_state) {
            helper.setTextColor(R.id.tv_order_state, Color.parseColor("#3B8D4F"));
        } else if (40 == item.order_state) {
            helper.setTextColor(R.id.tv_order_state, ContextCompat.getColor(mContext, R.color.black_66));
        } else {
            helper.setTextColor(R.id.tv_order_state, ContextCompat.getColor(mContext, R.color.colorFontDark));
        }

        LinearLayout llStoreAddress = (LinearLayout) helper.getView(R.id.ll_store_address);
        // Only order_type 6 shows the store address; every other type hides the block, so a
        // recycled row never keeps another order's address.
        if(item.order_type==6)
        {
            llStoreAddress.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_store_address, item.store_address);

        }else{
            llStoreAddress.setVisibility(View.GONE);
        }
        // The state label comes from the server text in order_state_button, while its colour was
        // picked above from the numeric order_state.
        helper.setText(R.id.tv_order_state, item.order_state_button);

        // Plain string joins with no number formatting, e.g. goods_num 3 and total_amount "25.80"
        // give "共3件商品" and "¥25.80".
        helper.setText(R.id.tv_goods_num, "共" + item.goods_num+ "件商品");
        helper.setText(R.id.goods_price_tv, "¥" + item.total_amount);
        RecyclerView rv = (RecyclerView) helper.getView(R.id.rv);
        // A new LayoutManager and goods adapter are set on each bind, so the nested list always
        // shows only this order's order_goods, filled by setNewData below.
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        boolean fixedSize = true;
        rv.setHasFixedSize(fixedSize);
        final TodayOrderGoodsAdapter goodsAdapter = new TodayOrderGoodsAdapter();
        rv.setAdapter(goodsAdapter);

        rv.setOnTouchListener(new ChildTouchListener(rv));

        // Both the nested goods list and the whole row open OrderDetailActivity with the same
        // order_id, so a tap on the goods area leads to the same page as a tap elsewhere in the
        // row.
        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("order_id", item.order_id);
                mContext.startActivity(intent);
            }
        });


        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("order_id", item.order_id);
                mContext.startActivity(intent);
            }
        });

        // Replaces the goods adapter's data with this order's goods.
        goodsAdapter.setNewData(item.order_goods);

        LinearLayout llContainer = (LinearLayout) helper.getView(R.id.button_group_ll);
        // Buttons are rebuilt on every bind; without clearing, a recycled row would keep the
        // previous order's buttons and listeners. They are added in a fixed order: cancel, refund,
        // delete, return, receive, evaluate, pay.
        llContainer.removeAllViews();
        //关闭订单按钮
        if (item.botton_group.if_cancel) {
            // Light grey style marks the secondary actions; receive, evaluate and pay use the
            // primary-coloured style.
            TextView textView = getLightGrayButton("取消订单");
            llContainer.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancelListener does nothing itself; only confirmListener sends the request.
                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    };
                     View.OnClickListener confirmListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtil.showLoading(mContext);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("order_id", item.order_id);
                            // Posts order_id to the cancel endpoint; the loading indicator stays
                            // up until one of the two callbacks hides it.
                            NetUtil.post(mContext, "app/order/order_cancel", map).execute(new NetStringCallback(mContext) {
                                @Override
                                public void onSuccess(String s, Call call, Response response, boolean safe) {
                                    // Hidden before parsing, so a malformed body that throws
                                    // JSONException still removes the indicator.
                                    UiUtil.hideLoading(mContext);
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        int code = json.optInt("code");
                                        String msg = json.optString("message");
                                        // The server message is shown for any code, success or
                                        // not; only code 200 goes on to update the row.
                                        UiUtil.showToast(mContext, msg);
                                        if (code == 200) {
                                            // On success the row is updated locally:
                                            // data.order_state_name replaces the state text and
                                            // data.botton_group is parsed by Gson into the item's
                                            // button flags, then notifyDataSetChanged rebinds with
                                            // the new buttons.
                                            JSONObject dataJson = json.optJSONObject("data");
                                            if (null != dataJson) {
                                                JSONObject button_group_json = dataJson.optJSONObject("botton_group");
                                                String order_state_name = dataJson.optString("order_state_name");
                                                item.order_state_button = order_state_name;
                                                Gson gson = new Gson();
                                                Type type = new TypeToken<TodayOrderDetailBean.OrderBean.ButtonGroupBean>() {
                                                }.getType();
                                                item.botton_group = gson.fromJson(button_group_json.toString(), type);
                                                notifyDataSetChanged();
                                                // Last-order test: with orderList size 1 and one row
                                                // here the empty message is posted; with orderList
                                                // size 2 the activity reloads and coupons are
                                                // checked for this order_id.
                                                if(orderList==null||(orderList.size()==1&&mData.size()==1)){
                                                    EventBus.getDefault().post(new OrderDetailEmptyMessage());
                                                }else{
                                                    ((TodayOrderDetailActivity)mContext).refreshData();
                                                    refreshUpdateCoupons(item.order_id);

                                                }

                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onErrorWithSafe(Call call, Response response, Exception e) {
                                    UiUtil.hideLoading(mContext);
                                    UiUtil.showToast(mContext, mContext.getString(R.string.net_error));
                                }
                            });
                        }
                    };
                    UiUtil.showButtonMessage(mContext, "订单操作", "确认取消订单，此操作不可逆转",null,new int[]{0,0},new String[]{"先留着","不买啦"},cancelListener,confirmListener);

                }
            });

        }
        //申请退款按钮
        if (item.botton_group.if_refund_cancel) {
            // Full refund asks for confirmation, then posts order_id to the refund endpoint; its
            // first dialog listener does nothing.
            TextView textView = getLightGrayButton("全额退款");
            llContainer.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtil.showButtonMessage(mContext, "订单操作", "确定申请全额退款",null,new int[]{0},new String[]{"取消","确定"},new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    UiUtil.showLoading(mContext);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("order_id", item.order_id);
                                    // Unlike cancel, the row's flags are not updated locally here;
                                    // the new state arrives only through refreshData, or the row
                                    // goes away with the empty message.
                                    NetUtil.post(mContext, "app/order/order_refund_cancel", map).execute(new NetStringCallback(mContext) {
                                        @Override
                                        public void onSuccess(String s, Call call, Response response, boolean safe) {
                                            UiUtil.hideLoading(mContext);
                                            try {
                                                JSONObject json = new JSONObject(s);
                                                int code = json.optInt("code");
                                                String msg = json.optString("message");
                                                UiUtil.showToast(mContext, msg);

                                                if (code == 200) {
                                                    // Same last-order test as after cancel: orderList
                                                    // null, or one group while this adapter holds one
                                                    // row.
                                                    if(orderList==null||(orderList.size()==1&mData.size()==1)){
                                                        EventBus.getDefault().post(new OrderDetailEmptyMessage());
                                                    }else{
                                                        ((TodayOrderDetailActivity)mContext).refreshData();;
                                                        refreshUpdateCoupons(item.order_id);
                                                    }

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onErrorWithSafe(Call call, Response response, Exception e) {
                                            UiUtil.hideLoading(mContext);
                                            UiUtil.showToast(mContext, mContext.getString(R.string.net_error));
                                        }
                                    });
                                }
                            });

                }
            });
        }

        // Delete posts order_id to the delete endpoint and, on code 200, only reloads the
        // activity, with no last-order test and no coupon check.
        if (item.botton_group.if_delete) {
            TextView textView = getLightGrayButton("删除订单");
            llContainer.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    };
                    View.OnClickListener confirmListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtil.showLoading(mContext);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("order_id", item.order_id);
                            NetUtil.post(mContext, "app/order/order_delete", map).execute(new NetStringCallback(mContext) {
                                @Override
                                public void onSuccess(String s, Call call, Response response, boolean safe) {

                                    UiUtil.hideLoading(mContext);
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        int code = json.optInt("code");
                                        String msg = json.optString("message");
                                        UiUtil.showToast(mContext, msg);
                                        if (code == 200) {
                                            ((TodayOrderDetailActivity)mContext).refreshData();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                                @Override
                                public void onErrorWithSafe(Call call, Response response, Exception e) {
                                    UiUtil.hideLoading(mContext);
                                    UiUtil.showToast(mContext, mContext.getString(R.string.net_error));
                                }
                            });

                        }
                    };
                    // The empty listener is passed first and the request-sending one second, as in
                    // the cancel dialog above.
                    UiUtil.showButtonMessage(mContext, "订单操作", "确认删除订单，此操作不可恢复",null,new int[]{0,0},new String[]{"取消","确认"},cancelListener,confirmListener);
                }
            });
        }

        // Return and refund goes through customer service: the dialog asks whether to phone, and
        // confirming opens the dialer.
        if (item.botton_group.if_return_rturn) {
            TextView textView = getLightGrayButton("退款退货");
            llContainer.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UiUtil.showButtonMessage(mContext, "退款退货", "是否拨打客服电话进行该操作",null,new int[]{0},new String[]{"取消","确定"},new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // ACTION_DIAL only fills in the number in a dialer app;
                                        // the user still has to place the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        Uri data = Uri.parse("tel:" + "12300000000");
                                        intent.setData(data);
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        UiUtil.showToast(mContext, "您的设备没有拨打电话的功能");
                                    }
                                }
                            });

                }
            });
        }


        //确认收货按钮
        if (item.botton_group.if_receive) {
            // Confirm receipt asks for confirmation, then posts order_id to the receive endpoint,
            // and a code 200 reply reloads the activity.
            TextView textView = getColorPriaryButton("确认收货");
            llContainer.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    };
                    View.OnClickListener confirmListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtil.showLoading(mContext);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("order_id", item.order_id);
                            NetUtil.post(mContext, "app/order/order_receive", map).execute(new NetStringCallback(mContext) {
                                @Override
                                public void onSuccess(String s, Call call, Response response, boolean safe) {
                                    UiUtil.hideLoading(mContext);
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        int code = json.optInt("code");
                                        String msg = json.optString("message");
                                        UiUtil.showToast(mContext, msg);
                                        if (code == 200) {
                                            ((TodayOrderDetailActivity)mContext).refreshData();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onErrorWithSafe(Call call, Response response, Exception e) {
                                    UiUtil.hideLoading(mContext);
                                    UiUtil.showToast(mContext, mContext.getString(R.string.net_error));
                                }
                            });
                        }
                    };
                    // Same argument order as the delete dialog: confirmListener sends the receive
                    // request and is passed second, next to the "确定" label.
                    UiUtil.showButtonMessage(mContext, "订单操作", "确认已收到货，此操作不可恢复",null,new int[]{0,0},new String[]{"取消","确定"},cancelListener,confirmListener);
                }
            });
        }


        //评价订单
        if (item.botton_group.if_evaluation) {
            // Evaluation sends no request; it opens GoodsEvaluationActivity with this order_id.
            TextView textView = getColorPriaryButton("评价订单");
            llContainer.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GoodsEvaluationActivity.class);
                    intent.putExtra("order_id", item.order_id);
                    mContext.startActivity(intent);
                }
            });
        }


        // Payment passes both ids: order_id is used to load the pay methods and pay_sn is sent
        // with the chosen pay type.
        if (item.botton_group.if_payment) {
            TextView textView = getColorPriaryButton("去支付");
            llContainer.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPayWindow(item.pay_sn,item.order_id);
                }
            });
        }
    }


    /**
     * Builds one secondary action button, 70x25 dp with a 10 dp left margin and a 15 dp bottom
     * margin, 13 sp grey centred text and no horizontal padding; dip2px turns the dp values into
     * pixels for this screen.
     */
    private TextView getLightGrayButton(String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setPadding(DisplayUtil.dip2px(mContext, 0), 0, DisplayUtil.dip2px(mContext, 0), 0);
        textView.setTextSize(13);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black_66));
        textView.setBackgroundResource(R.drawable.my_order_btn_bg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 70), DisplayUtil.dip2px(mContext, 25));
        layoutParams.setMargins(DisplayUtil.dip2px(mContext, 10), 0, 0, DisplayUtil.dip2px(mContext, 15));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Same size, margins and text size as the grey button, but with primary-coloured text and the
     * yellow stroke background, marking the main actions.
     */
    private TextView getColorPriaryButton(String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setPadding(DisplayUtil.dip2px(mContext, 0), 0, DisplayUtil.dip2px(mContext, 0), 0);
        textView.setTextSize(13);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        textView.setBackgroundResource(R.drawable.textview_yellow_stroke_bg1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 70), DisplayUtil.dip2px(mContext, 25));
        layoutParams.setMargins(DisplayUtil.dip2px(mContext, 10), 0, 0, DisplayUtil.dip2px(mContext, 15));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * On the first call the pay methods are loaded for order_id with a loading indicator, cached,
     * and then the popup opens; later calls open the popup at once from the cache.
     */
    private void showPayWindow(final String pay_sn,String order_id) {
        if (null == mPaymentList) {
            UiUtil.showLoading(mContext);
            PayGoodsWindowUtil.loadPayMethod(mContext, order_id, new PayGoodsWindowUtil.OnPayMethodListener() {
                @Override
                public void onGotPayMethodList(List<PayMethodBean> data) {
                    UiUtil.hideLoading(mContext);
                    mPaymentList = data;
                    popPayWindow(pay_sn);
                }
            });
        } else {
            popPayWindow(pay_sn);
        }
    }

    /**
     * Opens the pay method chooser for pay_sn; confirming a choice passes that pay type and pay_sn
     * to PayGoodsWindowUtil.pay.
     */
    private void popPayWindow(final String pay_sn) {
        // Don't open a second popup while one is still showing
        if (mPayMethodPop != null && mPayMethodPop.popupStatus != PopupStatus.Dismiss) {
            return;
        }
        // A fresh popup is built each time, and the reference is replaced so the next status check
        // looks at the newest one.
        mPayMethodPop = new PayMethodChoosePopup(mContext, mPaymentList);
        mPayMethodPop.setListener(new PayMethodChoosePopup.OnSelectListener() {
            @Override
            public void confirm(String payType) {
                PayGoodsWindowUtil.pay(mContext, payType, pay_sn);
            }
        });
        // Shown through XPopup as a custom popup, bound to mContext.
        XPopup.get(mContext).asCustom(mPayMethodPop).show();
    }



}
