/*
 * Shows a paged list of orders kept as raw JSON objects: each row shows time, status and total,
 * embeds a nested list of the order's goods, and builds action buttons from the order's
 * "botton_group" flags. updateData replaces the rows and clears the last-page flag, addData
 * appends a page, and setLastPage marks the end so the final row shows the no-more image on its
 * next bind. The cancel and refund buttons post the order's pay_sn, write the returned flags and
 * status back into that same JSON object, rebind the list and post a RefreshOrderEvent. Payment
 * methods are loaded on the first pay tap, then cached and reused.
 */
package com.cyratix.taoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cyratix.taoguo.activity.OrderDetailActivity;
import com.cyratix.taoguo.bean.AllOrderShopItemBean;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.event.RefreshOrderEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseRecyclerAdapter<OrderListAdapter.MyViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * One JSON object per order; the cancel and refund callbacks change these objects in place, so
     * a later notifyDataSetChanged redraws a row from its updated object.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    private Context context;
    private Gson gson;
    /**
     * Null until the first pay tap loads it; after that showPayWindow skips the request and reuses
     * this list.
     */
    private List<PayMethodBean> mPaymentList;
    /**
     * Only read in onBindViewHolder to decide whether the final row shows iv_no_more; updateData
     * resets it to false.
     */
    private boolean isLastPage;
    /**
     * The latest pay popup, kept so popPayWindow will not open a second one while this one is not
     * dismissed.
     */
    private PayMethodChoosePopup mPayMethodPop;

    public OrderListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        gson = new Gson();
    }

    /**
     * Resets isLastPage before loading, so a caller that learns the first page is also the last
     * must call setLastPage after this method, not before.
     */
    public void updateData(JSONArray jsonArray) {
        isLastPage = false;
        list.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            list.add(jsonObject);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without touching isLastPage and then rebinds the whole list, not only the new range.
     */
    public void addData(JSONArray jsonArray) { // 追加几组数据
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject_order = jsonArray.optJSONObject(i);
            list.add(jsonObject_order);
        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder getViewHolder(View view) {
        return new MyViewHolder(view);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return new MyViewHolder(layoutInflater.inflate(R.layout.order_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position, boolean isItem) {
        final JSONObject jsonObject_order = list.get(position);
        // A missing "order_list" key yields null, which the check below treats like an empty array
        // and hides the nested list.
        JSONArray goods_array = jsonObject_order.optJSONArray("order_list");
        // optInt gives 0 when "order_id" is missing, and that 0 is what the pay button would then
        // send when loading payment methods.
        final int order_id = jsonObject_order.optInt("order_id");
        holder.tv_order_time.setText(jsonObject_order.optString("add_time"));
        holder.tv_order_status.setText(jsonObject_order.optString("order_state_name"));
        // A total of "36.80" shows as "¥36.80"; a missing key leaves just "¥".
        holder.tv_total_amounts.setText("¥" + jsonObject_order.optString("total_amount"));

        final JSONObject botton_group = jsonObject_order.optJSONObject("botton_group");
        // pay_sn identifies the order for every action in this row: the detail screen extra, the
        // cancel and refund requests, and the payment call.
        final String pay_sn = jsonObject_order.optString("pay_sn");

        //判断商品是否为空
        if (goods_array != null && goods_array.length() > 0) {
            if (gson == null) {
                gson = new Gson();
            }

            // The anonymous TypeToken subclass keeps the generic List<AllOrderShopItemBean> type,
            // so Gson builds typed items instead of maps.
            Type type = new TypeToken<List<AllOrderShopItemBean>>() {
            }.getType();
            List<AllOrderShopItemBean> arrayOrderBean = gson.fromJson(goods_array.toString(), type);

            holder.rv.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are set on every bind, because a recycled holder
            // may still show another order's goods.
            holder.rv.setLayoutManager(new LinearLayoutManager(context));
            holder.rv.setHasFixedSize(true);

            AllOrderFirstAdapter mAdapter = new AllOrderFirstAdapter(arrayOrderBean, pay_sn);
            holder.rv.setAdapter(mAdapter);
            // The nested list gets its own touch listener plus a click listener that opens the
            // same detail screen as a tap on the row.
            holder.rv.setOnTouchListener(new ChildTouchListener(holder.rv));
            holder.rv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("order_id",pay_sn);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.rv.setVisibility(View.GONE);
        }

        // Buttons are rebuilt on each bind; without clearing them first, a recycled row would keep
        // the previous order's buttons next to the new ones.
        holder.button_group_ll.removeAllViews();
        // With no botton_group the row shows no buttons, and each flag read below counts as false
        // when its key is missing.
        if(botton_group != null){
            // 取消订单
            boolean if_cancel = botton_group.optBoolean("if_cancel");
            if(if_cancel){
                TextView btn_cancel_order = getLightGrayButton("取消订单");
                holder.button_group_ll.addView(btn_cancel_order);

                btn_cancel_order.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keep choice has an empty listener; only the confirm listener sends a
                        // request.
                        OnClickListener cancelListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        };
                        OnClickListener confirmListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiUtil.showLoading(context);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("pay_sn", pay_sn);
                                // On code 200 with a data object, the returned botton_group and
                                // order_state_name replace this order's values, so the next bind
                                // shows the new status and buttons.
                                NetUtil.post(context, "app/order/order_cancel_all", params).execute(new NetStringCallback(context) {
                                    @Override
                                    public void onSuccess(String body, Call call, Response response, boolean isCache) {
                                        UiUtil.hideLoading(context);
                                        try {
                                            JSONObject jsonObject = new JSONObject(body);
                                            int code = jsonObject.optInt("code");
                                            // The server message is shown for every response code,
                                            // not only on success.
                                            UiUtil.showToast(context, jsonObject.optString("message"));
                                            if (code == 200) {
                                                JSONObject data = jsonObject.optJSONObject("data");
                                                if (data != null) {
                                                    JSONObject botton_group = data.optJSONObject("botton_group");
                                                    String order_state_name = data.optString("order_state_name");
                                                    // If the response has no botton_group, put with a
                                                    // null value removes the key, and the row then shows
                                                    // no buttons at all.
                                                    jsonObject_order.put("botton_group", botton_group);
                                                    jsonObject_order.put("order_state_name", order_state_name);
                                                    // Rebinds every row, which redraws this order from
                                                    // its changed JSON object.
                                                    notifyDataSetChanged();

                                                    // Posted only after a code-200 response that carries
                                                    // data; other outcomes post nothing.
                                                    EventBus.getDefault().post(new RefreshOrderEvent());
                                                }
                                            }

                                        } catch (JSONException e) {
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
                        };
                        UiUtil.showButtonMessage(context, "订单操作", "确认取消订单，此操作不可逆转", null, new int[]{0, 0}, new String[]{"先留着", "不买啦"}, cancelListener, confirmListener);
                    }
                });
            }

            //全额退款
            boolean if_refund_cancel = botton_group.optBoolean("if_refund_cancel");
            // On confirm, the refund button runs the same request, toast and in-place update
            // sequence as the cancel button above.
            if(if_refund_cancel){
                TextView btn_refund = getLightGrayButton("全额退款");
                holder.button_group_ll.addView(btn_refund);

                //申请全额退款
                btn_refund.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtil.showButtonMessage(context, "订单操作", "确定申请全额退款", null, new int[]{ 0 }, new String[]{"取消", "确定"}, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 取消
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiUtil.showLoading(context);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("pay_sn", pay_sn);
                                NetUtil.post(context, "app/order/order_cancel_all", params).execute(new NetStringCallback(context) {
                                    @Override
                                    public void onSuccess(String body, Call call, Response response, boolean isCache) {
                                        UiUtil.hideLoading(context);
                                        try {
                                            JSONObject jsonObject = new JSONObject(body);
                                            int code = jsonObject.optInt("code");
                                            UiUtil.showToast(context, jsonObject.optString("message"));
                                            if (code == 200) {
                                                JSONObject data = jsonObject.optJSONObject("data");
                                                if (data != null) {
                                                    JSONObject botton_group = data.optJSONObject("botton_group");
                                                    String order_state_name = data.optString("order_state_name");
                                                    jsonObject_order.put("botton_group", botton_group);
                                                    jsonObject_order.put("order_state_name", order_state_name);
                                                    notifyDataSetChanged();

                                                    EventBus.getDefault().post(new RefreshOrderEvent());
                                                }
                                            }

                                        } catch (JSONException e) {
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
                        });
                    }
                });
            }

            // 退款退货
            boolean if_return_rturn = botton_group.optBoolean("if_return_rturn");
            // This button sends no request; its confirm choice only opens the phone dialer with a
            // fixed tel: number.
            if(if_return_rturn){
                TextView btn_return = getLightGrayButton("退款退货");
                holder.button_group_ll.addView(btn_return);

                // 申请退货
                btn_return.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtil.showButtonMessage(context, "退款退货", "是否拨打客服电话进行该操作", null, new int[]{ 0 }, new String[]{"取消", "确定"}, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //  取消
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL fills in the number without placing the call;
                                // startActivity throws when no app handles the intent, and the
                                // catch turns that into a toast.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:12345678900");
                                    intent.setData(data);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    UiUtil.showToast(context, "您的设备没有拨打电话的功能");
                                }
                            }
                        });
                    }
                });
            }

            //去支付
            boolean if_payment = botton_group.optBoolean("if_payment");
            // The pay button uses the primary-colour style and is added last, so it is the
            // rightmost button when several flags are set.
            if(if_payment){
                TextView btn_payment = getColorPriaryButton("去支付");
                holder.button_group_ll.addView(btn_payment);
                btn_payment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The numeric order id is sent as text, so 1024 becomes "1024"; it is used
                        // only for loading payment methods, while pay_sn is used for the payment
                        // itself.
                        showPayWindow(pay_sn, order_id+"");
                    }
                });
            }
        }


        // The whole row opens OrderDetailActivity, passing pay_sn under the "order_id" extra key,
        // just as the nested list does.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("order_id",pay_sn);
                context.startActivity(intent);
            }
        });

        // 判断是否是最后一项
        if(isLastPage && position == list.size() -1){
            holder.iv_no_more.setVisibility(View.VISIBLE);
        }else{
            holder.iv_no_more.setVisibility(View.GONE);
        }

    }

    @Override
    public int getAdapterItemCount() {
        // Equal to the list size, so the positions in onBindViewHolder index the list directly.
        return list.size();
    }

    /**
     * Caches the row's view lookups once per holder, so later binds skip findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_order_time, tv_order_status, tv_total_amounts;
        LinearLayout button_group_ll;
        ImageView iv_no_more;
        RecyclerView rv;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_order_time = (TextView)itemView.findViewById(R.id.tv_order_time);
            tv_order_status = (TextView)itemView.findViewById(R.id.tv_order_status);
            tv_total_amounts = (TextView)itemView.findViewById(R.id.tv_total_amounts);
            button_group_ll = (LinearLayout) itemView.findViewById(R.id.button_group_ll);
            iv_no_more = itemView.findViewById(R.id.iv_no_more);
            rv = itemView.findViewById(R.id.rv);
        }
    }


    /**
     * Shortcut for setLastPage(true); the flag is applied on the next bind, which needs a later
     * notify call to show it.
     */
    public void setLastPage() {
        setLastPage(true);
    }

    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }


    /**
     * On the first call this shows a loading indicator, loads methods for the given id and opens
     * the popup from the callback. Later calls open the popup right away with the cached list, and
     * the id is not read again.
     */
    private void showPayWindow(String pay_sn, String id) {
        if (mPaymentList == null) {
            UiUtil.showLoading(context);
            PayGoodsWindowUtil.loadPayMethod(context, id, new PayGoodsWindowUtil.OnPayMethodListener() {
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

    private void popPayWindow(final String pay_sn) {
        // Returns without action while the previous popup is in any status except Dismiss, which
        // stops repeated taps from stacking popups.
        if (mPayMethodPop != null && mPayMethodPop.popupStatus != PopupStatus.Dismiss) {
            return;
        }
        mPayMethodPop = new PayMethodChoosePopup(context, mPaymentList);
        mPayMethodPop.setListener(new PayMethodChoosePopup.OnSelectListener() {
            @Override
            public void confirm(String payMethod) {
                // Pays with the method chosen in the popup and the pay_sn captured for this row.
                PayGoodsWindowUtil.pay(context, payMethod, pay_sn);
            }
        });
        XPopup.get(context).asCustom(mPayMethodPop).show();
    }


    /**
     * Builds a 70×25 dp button, centred, with no horizontal padding, a 10 dp left margin and a 5
     * dp bottom margin, for placing in button_group_ll.
     */
    private TextView getLightGrayButton(String text) {
        TextView btn = new TextView(context);
        btn.setText(text);
        btn.setPadding(DisplayUtil.dip2px(context, 0), 0, DisplayUtil.dip2px(context, 0), 0);
        btn.setTextSize(13f);
        btn.setTextColor(ContextCompat.getColor(context, R.color.black_66));
        btn.setBackgroundResource(R.drawable.my_order_btn_bg);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 70), DisplayUtil.dip2px(context, 25));
        layoutParams.setMargins(DisplayUtil.dip2px(context, 10), 0, 0, DisplayUtil.dip2px(context, 5));
        btn.setGravity(Gravity.CENTER);
        btn.setLayoutParams(layoutParams);
        return btn;
    }

    /**
     * Same size and margins as getLightGrayButton; only the text colour and background drawable
     * differ.
     */
    private TextView getColorPriaryButton(String text) {
        TextView btn = new TextView(context);
        btn.setText(text);
        btn.setPadding(DisplayUtil.dip2px(context, 0), 0, DisplayUtil.dip2px(context, 0), 0);
        btn.setTextSize(13f);
        btn.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        btn.setBackgroundResource(R.drawable.textview_yellow_stroke_bg1);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 70), DisplayUtil.dip2px(context, 25));
        layoutParams.setMargins(DisplayUtil.dip2px(context, 10), 0, 0, DisplayUtil.dip2px(context, 5));
        btn.setGravity(Gravity.CENTER);
        btn.setLayoutParams(layoutParams);
        return btn;
    }

}
