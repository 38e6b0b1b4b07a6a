/*
 * Shows pre-sale orders, each held as a JSONObject, as RecyclerView rows with shop name, state
 * label, total, a summed goods count, a horizontal strip of goods images and a row of action
 * buttons built from the order's botton_group flags. The activity feeds pages through update,
 * which replaces the list, and add, which appends and marks the last page when a page comes back
 * short; the final row of a last page shows a no-more marker. Button taps open other screens
 * (payment popup, evaluation, dialer) or post order actions to the server. Cancel, receive and
 * refund redraw the row from the response and write the new state back into the stored order,
 * while delete asks PreSellActivity to reload. The payment method list and payment popup live on
 * the adapter and are shared by all rows.
 */
package com.cyratix.taoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.GoodsEvaluationActivity;
import com.cyratix.taoguo.activity.OrderDetailActivity;
import com.cyratix.taoguo.activity.PreSellActivity;
import com.cyratix.taoguo.activity.ShopNewActivity;
import com.cyratix.taoguo.bean.GoodImageInfo;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.util.ChildTouchListener;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.util.payutils.PayGoodsWindowUtil;
import com.cyratix.taoguo.view.popwindow.PayMethodChoosePopup;
import com.cyratix.taoguo.view.xpopup.XPopup;
import com.cyratix.taoguo.view.xpopup.enums.PopupStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预售列表
 */
public class PreSellAdapter extends BaseRecyclerAdapter<PreSellAdapter.ViewHolder> {
    /**
     * Shared by every row; popPayWindow will not build a new popup while this one's status is
     * anything but Dismiss, so at most one payment popup is open at a time.
     */
    private PayMethodChoosePopup mPayMethodPop;
    /**
     * Null until the first pay tap fetches it; after that it is reused for every later pay tap on
     * any row, and neither update nor add resets it.
     */
    private List<PayMethodBean> mPaymentList;
    /**
     * update swaps in the caller's list by reference and add appends into it. Elements are read
     * back as JSONObject in onBindViewHolder, so callers must pass lists of JSONObject through the
     * raw ArrayList parameters.
     */
    public List<JSONObject> data = new ArrayList<>();
    /**
     * Decoded once from R.mipmap.pic_more in the constructor, with its pixel width kept in
     * dianDianDianWidth.
     */
    private Bitmap dianBitmap;
    private int dianDianDianWidth;
    /**
     * True only after an add whose page was shorter than PreSellActivity.pageSize; update clears
     * it.
     */
    private boolean isLastPage = false;
    private Context context;

    /**
     * deleteOrder casts this context to PreSellActivity, so the adapter must be built with that
     * activity for deletion to refresh the list. The same context inflates rows, starts activities
     * and shows dialogs.
     */
    public PreSellAdapter(Context context) {
        this.context = context;

        dianBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_more);
        dianDianDianWidth = dianBitmap.getWidth();
    }

    public void update(ArrayList data) {
        // A fresh first page never marks the end by itself, even if it is short; only a later add
        // can set the flag.
        isLastPage = false;
        this.data = data;
        notifyDataSetChanged();
    }

    public void add(ArrayList data) {
        // Example: if pageSize were 10, a page of 7 sets the flag, while a page of exactly 10
        // leaves it false, so the marker only appears once a short or empty page arrives.
        isLastPage = data.size() < PreSellActivity.pageSize;
        this.data.addAll(data);
        // A full rebind is used so the no-more marker moves to the new last row.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Every view type, item or not, inflates pre_sell_item.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pre_sell_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position, boolean isItem) {
        // position indexes data directly.
        JSONObject order = data.get(position);
        final String order_id = order.optString("order_id");
        final int store_id = order.optInt("store_id");
        String store_name = order.optString("store_name");
        String order_state_name = order.optString("order_state_name");
        String order_amount = order.optString("order_amount");
        order.optString("order_change_shipping_fee");
        JSONArray goodsArr = order.optJSONArray("order_goods_list");

        // pay_sn (read from the key pay_sn1), order_id and the order itself are kept on the holder.
        // The button handlers and network callbacks read them from here rather than from the bound
        // position.
        holder.pay_sn = order.optString("pay_sn1");
        holder.order_id = order.optString("order_id");
        holder.order = order;

        //设置店铺
        holder.tv_shop_name.setText(store_name);
        //设置预售状态
        holder.tv_pre_sell_tip.setText(order_state_name);
        //设置合计
        holder.tv_total.setText("¥" + order_amount);

        //设置共XX件商品
        int goodsCount = 0;
        // The count sums goods_num across the entries rather than counting entries. Example: two
        // entries with goods_num 2 and 3 give 共5件商品, and an entry without goods_num adds 0 through
        // optInt.
        if (goodsArr != null) {
            for (int i = 0; i < goodsArr.length(); i++) {
                JSONObject jsonObject = goodsArr.optJSONObject(i);
                goodsCount += jsonObject.optInt("goods_num");
            }
        }
        holder.tv_goods_count.setText("共" + goodsCount + "件商品");
        //设置商品列表
        if (goodsArr != null && goodsArr.length() > 0) {
            holder.rv.setVisibility(View.VISIBLE);
            // A new layout manager and PicAdapter are made on every bind, so a recycled holder's
            // strip is rebuilt for the new order.
            holder.rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.rv.setHasFixedSize(true);
            PicAdapter adapter = new PicAdapter();
            holder.rv.setAdapter(adapter);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<GoodImageInfo>>() {
            }.getType();
            // Gson maps each element of order_goods_list onto GoodImageInfo by field name, using
            // the array's JSON text as input.
            List<GoodImageInfo> goods_image = gson.fromJson(goodsArr.toString(), type);
            adapter.setNewData(goods_image);
            holder.rv.setOnTouchListener(new ChildTouchListener(holder.rv));
            // Tapping the strip opens the same order detail screen as tapping the row, using the
            // order_id captured at bind time.
            holder.rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("order_id", order_id);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.rv.setVisibility(View.GONE);
        }

        //设置物流时间状态
        JSONObject botton_group = order.optJSONObject("botton_group");
        // Orders must carry a botton_group object: optJSONObject gives null when it is absent, and
        // the optBoolean calls here and in updateBottomButtons need it.
        boolean if_payment = botton_group.optBoolean("if_payment", false);
        boolean if_cancel = botton_group.optBoolean("if_cancel", false);
        String order_residual_time = order.optString("order_residual_time", "");

        // The estimate shows only when the order is not awaiting payment, can still be cancelled
        // and has a non-empty residual time. Example: if_payment false, if_cancel true and
        // order_residual_time 3天 show 预计3天发货; the text is used as the server sends it.
        if (!if_payment && if_cancel && !TextUtils.isEmpty(order_residual_time)) {
            holder.tv_time_left.setText("预计" + order_residual_time + "发货");
            holder.tv_time_left.setVisibility(View.VISIBLE);
        } else {
            holder.tv_time_left.setVisibility(View.GONE);
        }

        //设置下方操作按钮
        holder.updateBottomButtons(order);

        //没有更多数据
        if (isLastPage && position == data.size() - 1) {
            holder.iv_no_more.setVisibility(View.VISIBLE);
        } else {
            holder.iv_no_more.setVisibility(View.GONE);
        }

        holder.ll_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // store_id is passed as a string; a missing store_id reads as 0 through optInt.
                ShopNewActivity.startActivity(context, "" + store_id);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("order_id", order_id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getAdapterItemCount() {
        return data.size();
    }

    /**
     * An inner class, so each holder reaches the adapter's context, mPaymentList and
     * mPayMethodPop. It keeps its own Handler for a countdown and the identifiers of the order it
     * currently shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The no-argument Handler binds to the Looper of the thread that builds the holder, so its
         * posted tasks run on that thread.
         */
        Handler handler = new Handler();
        Runnable timeTask;
        TextView tv_shop_name, tv_pre_sell_tip, tv_total, tv_goods_count, tv_time_left;
        RecyclerView rv;
        ImageView iv_no_more;
        LinearLayout ll_shop, ll_operation;
        public String pay_sn, order_id;
        JSONObject order;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_shop_name = itemView.findViewById(R.id.tv_shop_name);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_time_left = itemView.findViewById(R.id.tv_time_left);
            tv_pre_sell_tip = itemView.findViewById(R.id.tv_pre_sell_tip);
            rv = itemView.findViewById(R.id.rv);
            iv_no_more = itemView.findViewById(R.id.iv_no_more);
            ll_shop = itemView.findViewById(R.id.ll_shop);
            ll_operation = itemView.findViewById(R.id.ll_operation);

        }

        /**
         * Splits a count of seconds into days, hours, minutes and seconds. Example: 90061 gives
         * day 1, rest 3661, hour 1, rest 61, minute 1, second 1, shown as 还剩1天1小时01分01秒发货; minutes
         * and seconds are zero-padded, days and hours are not.
         */
        void setTime(long time) {
            int day = (int) (time / 3600 / 24);
            long rest = time - day * 3600 * 24;
            int hour = (int) (rest / 3600);
            rest -= hour * 3600;
            int minute = (int) (rest / 60);
            rest -= minute * 60;
            int second = (int) rest;

            tv_time_left.setText("还剩" + day + "天" + hour + "小时" +
                    (minute < 10 ? "0" + minute : minute + "") + "分" +
                    (second < 10 ? "0" + second : second + "") + "秒发货");

            //保存剩余总秒数，供计时器递减
            tv_time_left.setTag(time);
        }

        /**
         * Removes any pending tick first so each holder runs at most one countdown. The tick reads
         * the Long tag that setTime stores, so setTime must run before startTimer or the cast
         * fails.
         */
        void startTimer() {
            if (timeTask != null) {
                handler.removeCallbacks(timeTask);
            }

            timeTask = new Runnable() {
                @Override
                public void run() {
                    long time = (long) tv_time_left.getTag() - 1;
                    // Above zero it redraws and reschedules; at exactly zero it draws the final
                    // value and stops. A negative value neither redraws nor reschedules, which
                    // also ends the chain.
                    if (time > 0) {
                        setTime(time);
                        handler.postDelayed(this, 1000);
                    } else if (time == 0) {
                        setTime(time);
                        handler.removeCallbacks(timeTask);
                    }
                }
            };
            handler.postDelayed(timeTask, 1000);
        }

        /**
         * Right buttons are appended in call order, so updateBottomButtons yields pay, receive,
         * evaluate from left to right. Codes: 1000 opens payment, 1001 confirms receipt after a
         * dialog, 1002 and 1003 both open GoodsEvaluationActivity.
         */
        void addRightButton(String content, int type) {
            final TextView tv = getColorButton(content,
                    ContextCompat.getColor(context, R.color.colorPrimary), R.drawable.textview_yellow_stroke_bg1);
            ll_operation.addView(tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (type) {
                        case 1000:
                            // pay_sn and order_id are read from the holder fields when tapped, so
                            // they belong to the order bound at that moment.
                            showPayWindow(pay_sn, order_id);
                            break;
                        case 1001:
                            // Only the second listener acts; it posts the receipt confirmation.
                            UiUtil.showButtonMessage(context, "订单操作", "确认已收到货，此操作不可恢复", null, new int[]{0}, new String[]{"取消", "确定"}, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            //6、确认收货

                                            confirmReceive();
                                        }
                                    });
                            break;
                        case 1002:
                        case 1003:
                            Intent intent = new Intent(context, GoodsEvaluationActivity.class);
                            intent.putExtra("order_id", order_id);
                            context.startActivity(intent);
                            break;
                    }
                }
            });
        }

        /**
         * The first pay tap shows a loading indicator and fetches the method list for this order;
         * later taps skip the fetch and open the popup straight away with the stored list.
         */
        private void showPayWindow(String pay_sn, String orderId) {
            //获取支付列表
            if (mPaymentList == null) {
                UiUtil.showLoading(context);
                PayGoodsWindowUtil.loadPayMethod(context, orderId, new PayGoodsWindowUtil.OnPayMethodListener() {
                    @Override
                    public void onGotPayMethodList(List<PayMethodBean> paymentList) {
                        UiUtil.hideLoading(context);
                        mPaymentList = paymentList;
                        popPayWindow(pay_sn);
                    }
                });
            } else {
                popPayWindow(pay_sn);
            }
        }

        /**
         * Each call builds a fresh popup from the current mPaymentList; the chosen pay type goes
         * to PayGoodsWindowUtil.pay together with this row's pay_sn.
         */
        private void popPayWindow(final String pay_sn) {
            if (mPayMethodPop != null && mPayMethodPop.popupStatus != PopupStatus.Dismiss) {
                return;
            }
            mPayMethodPop = new PayMethodChoosePopup(context, mPaymentList);
            mPayMethodPop.setListener(new PayMethodChoosePopup.OnSelectListener() {
                @Override
                public void confirm(String payType) {
                    PayGoodsWindowUtil.pay(context, payType, pay_sn);
                }
            });
            XPopup.get(context).asCustom(mPayMethodPop).show();
        }

        /**
         * Each left button is inserted at index 0, ahead of everything already in the row. With
         * updateBottomButtons adding delete, return, refund, cancel in that order after the right
         * buttons, the final left-to-right order is cancel, refund, return, delete, then the right
         * buttons.
         */
        void addLeftButton(String content, int type) {
            final TextView tv = getColorButton(content,
                    ContextCompat.getColor(context, R.color.black_66), R.drawable.my_order_btn_bg);
            ll_operation.addView(tv, 0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Codes: 2000 cancel, 2001 delete, 2002 full refund, 2003 dial customer
                    // service; each asks for confirmation first.
                    switch (type) {
                        case 2000:
                            //2、取消订单
                            UiUtil.showButtonMessage(context, "订单操作", "确认取消订单，此操作不可逆转", null,
                                    new int[]{1, 1}, new String[]{"先留着", "不买啦"}, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelOrder();
                                        }
                                    });
                            break;
                        case 2001:
                            //3、删除订单
                            UiUtil.showButtonMessage(context, "订单操作", "确认删除订单，此操作不可恢复", null, new int[]{0}, new String[]{"取消", "确定"}, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            deleteOrder();
                                        }
                                    });
                            break;
                        case 2002:
                            //4、申请全额退款
                            UiUtil.showButtonMessage(context, "订单操作", "确定申请全额退款", null, new int[]{0}, new String[]{"取消", "确定"}, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            //5、全额退款
                                            allRefund();
                                        }
                                    });
                            break;
                        case 2003:
                            //7、退款退货
                            UiUtil.showButtonMessage(context, "退款退货", "是否拨打客服电话进行该操作", null, new int[]{0}, new String[]{"取消", "确定"}, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in; when the device has nothing to handle it,
                                            // the exception is caught and a toast is shown
                                            // instead.
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                                intent.setData(Uri.parse("tel:01000000000"));
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                                UiUtil.showToast(context, "您的设备没有拨打电话的功能");
                                            }
                                        }
                                    });
                            break;
                    }
                }
            });
        }

        /**
         * color is an already resolved colour value, not a resource id; bgId is a drawable
         * resource. Buttons are a fixed 70 by 25 dp, with a 10 dp gap on the left and centred 13sp
         * text.
         */
        private TextView getColorButton(String content, int color, int bgId) {
            TextView textView = new TextView(context);
            textView.setText(content);
            textView.setPadding(DisplayUtil.dip2px(context, 0), 0, DisplayUtil.dip2px(context, 0), 0);
            textView.setTextSize(13);
            textView.setTextColor(color);
            textView.setBackgroundResource(bgId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 70), DisplayUtil.dip2px(context, 25));
            // The 10 dp left margin separates adjacent buttons, including the leftmost one from
            // whatever precedes the row.
            params.setMargins(DisplayUtil.dip2px(context, 10), 0, 0, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params);
            return textView;
        }

        /**
         * Accepts any object with a botton_group: the full order at bind time, or the response
         * data after cancel, receive or refund. Each flag adds one button.
         */
        public void updateBottomButtons(JSONObject order) {

            //更新按钮
            ll_operation.removeAllViews();

            // The same requirement as at bind time applies: a missing botton_group leaves this
            // null.
            JSONObject botton_group = order.optJSONObject("botton_group");

            //if_payment: 是否可去支付
            //if_cancel:  是否可取消订单
            //if_receive: 是否可确认收货
            //if_evaluation :是否评价订单
            //if_evaluation_again :是否追加评价
            //if_delete:是否可删除订单

            //right：立即支付
            boolean if_payment = botton_group.optBoolean("if_payment", false);
            //right：确认收货
            boolean if_receive = botton_group.optBoolean("if_receive", false);
            //right：普通评价
            boolean if_evaluation = botton_group.optBoolean("if_evaluation", false);
            //right：追加评价
            botton_group.optBoolean("if_evaluation_again", false);


            //右侧：立即支付
            if (if_payment) {
                addRightButton("去支付", 1000);
            }
            //右侧：确认收货
            if (if_receive) {
                addRightButton("确认收货", 1001);
            }
            //右侧：评价订单
            if (if_evaluation) {
                addRightButton("评价订单", 1002);
            }

            //装左侧按钮


            boolean if_cancel = botton_group.optBoolean("if_cancel", false);
            //if_delete:是否可删除订单
            boolean if_delete = botton_group.optBoolean("if_delete", false);
            //if_refund_cancel:是否可全额退款
            boolean if_refund_cancel = botton_group.optBoolean("if_refund_cancel", false);
            //if_return_rturn:是否可退款退货
            boolean if_return_rturn = botton_group.optBoolean("if_return_rturn", false);

            //左侧：删除订单
            if (if_delete) {
                addLeftButton("删除订单", 2001);
            }
            //左侧：退款退货
            if (if_return_rturn) {
                addLeftButton("退款退货", 2003);
            }
            //左侧：申请全额退款
            if (if_refund_cancel) {
                addLeftButton("全额退款", 2002);
            }
            //左侧：取消订单
            if (if_cancel) {
                addLeftButton("取消订单", 2000);
            }
        }

        //2、取消订单
        private void cancelOrder() {
            // On code 200 the response data carries the new order_state_name and botton_group,
            // which redraw this row in place instead of reloading the list and are written into the
            // row's order, so a rebind shows them too. The server message is toasted whatever the
            // code. A response that fails to parse is only logged here.
            UiUtil.showLoading(context);

            HashMap<String, String> params = new HashMap<>();
            // order_id comes from optString, so it is already a string, and a missing key gives an
            // empty string.
            params.put("order_id", order_id + "");
            NetUtil.post(context, "app/order/order_cancel", params)
                    .execute(new NetStringCallback(context) {
                        @Override
                        public void onSuccess(String response, Call call, Response httpResponse, boolean isFromCache) {
                            UiUtil.hideLoading(context);
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.optInt("code");
                                String message = json.optString("message");
                                UiUtil.showToast(context, message);

                                if (code == 200) {
                                    JSONObject data = json.optJSONObject("data");
                                    // On code 200 the response must include data; the state label
                                    // and button flags are taken from it.
                                    String order_state_name = data.optString("order_state_name");
                                    tv_pre_sell_tip.setText(order_state_name);
                                    tv_time_left.setVisibility(View.GONE);
                                    updateBottomButtons(data);
                                    // holder.order is the same object held in the adapter's list,
                                    // so this write carries over to later rebinds; a JSONException
                                    // from put is caught below.
                                    order.put("order_state_name", order_state_name).put("botton_group", data.optJSONObject("botton_group"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorWithSafe(Call call, Response response, Exception e) {
                            UiUtil.hideLoading(context);
                            UiUtil.showToast(context, context.getString(R.string.net_error));

                        }
                    });
        }

        //3、删除订单
        private void deleteOrder() {
            // The order is: cancel by tag, show loading, then post; cancelOrder does not make the
            // cancelTag call.
            NetUtil.cancelTag(context);
            UiUtil.showLoading(context);

            HashMap<String, String> params = new HashMap<>();
            params.put("order_id", order_id);
            NetUtil.post(context, "app/order/order_delete", params).execute(new NetStringCallback(context) {
                @Override
                public void onSuccess(String response, Call call, Response httpResponse, boolean isFromCache) {
                    UiUtil.hideLoading(context);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        UiUtil.showToast(context, message);

                        if (code == 200) {
                            //更新页面
                            ((PreSellActivity) context).refreshDataList();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike cancelOrder, a response that fails to parse also shows the
                        // network error toast here.
                        UiUtil.showToast(context, context.getResources().getString(R.string.net_error));
                    }
                }

                @Override
                public void onErrorWithSafe(Call call, Response response, Exception e) {
                    UiUtil.hideLoading(context);
                    UiUtil.showToast(context, context.getResources().getString(R.string.net_error));

                }

                @Override
                public void onSidInvalid() {
                }
            });
        }

        //6、确认收货
        public void confirmReceive() {
            NetUtil.cancelTag(context);
            UiUtil.showLoading(context);

            HashMap<String, String> params = new HashMap<>();
            params.put("order_id", order_id);
            NetUtil.post(context, "app/order/order_receive", params).execute(new NetStringCallback(context) {
                @Override
                public void onSuccess(String response, Call call, Response httpResponse, boolean isFromCache) {
                    UiUtil.hideLoading(context);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        UiUtil.showToast(context, message);

                        if (code == 200) {
                            JSONObject data = json.optJSONObject("data");
                            String order_state_name = data.optString("order_state_name");
                            tv_pre_sell_tip.setText(order_state_name);
                            tv_time_left.setVisibility(View.GONE);
                            updateBottomButtons(data);
                            order.put("order_state_name", order_state_name).put("botton_group", data.optJSONObject("botton_group"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        UiUtil.showToast(context, context.getResources().getString(R.string.net_error));
                    }
                }

                @Override
                public void onErrorWithSafe(Call call, Response response, Exception e) {
                    UiUtil.hideLoading(context);
                    UiUtil.showToast(context, context.getResources().getString(R.string.net_error));

                }

                @Override
                public void onSidInvalid() {
                }
            });
        }

        //5、全额退款
        public void allRefund() {
            NetUtil.cancelTag(context);
            UiUtil.showLoading(context);

            HashMap<String, String> params = new HashMap<>();
            params.put("order_id", order_id);
            NetUtil.post(context, "app/order/order_refund_cancel", params).execute(new NetStringCallback(context) {
                @Override
                public void onSuccess(String response, Call call, Response httpResponse, boolean isFromCache) {
                    UiUtil.hideLoading(context);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        UiUtil.showToast(context, message);

                        if (code == 200) {
                            JSONObject data = json.optJSONObject("data");
                            String order_state_name = data.optString("order_state_name");
                            tv_pre_sell_tip.setText(order_state_name);
                            tv_time_left.setVisibility(View.GONE);
                            updateBottomButtons(data);
                            // Keeping the stored order in step means a later rebind rebuilds these
                            // buttons rather than the ones from the original load.
                            order.put("order_state_name", order_state_name).put("botton_group", data.optJSONObject("botton_group"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        UiUtil.showToast(context, context.getResources().getString(R.string.net_error));
                    }
                }

                @Override
                public void onErrorWithSafe(Call call, Response response, Exception e) {
                    UiUtil.hideLoading(context);
                    UiUtil.showToast(context, context.getResources().getString(R.string.net_error));

                }

                @Override
                public void onSidInvalid() {
                }
            });
        }
    }
}
