/*
 * Binds one invoice or shipment row per JSON object from a list supplied through updateData and
 * extended by addData. Each row shows the shop, date, goods count, amount and shipping fee, and a
 * receipt-state label. A horizontal strip shows the goods images. Tapping the row or the strip
 * opens InvoiceDetailActivity with the row's logistics_order_id. When an unpaid amount is present,
 * a pay bar first loads the payment methods once and caches them in the adapter. It then opens a
 * single shared method-choice popup whose confirmation pays that order.
 */
package com.cyratix.taoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.InvoiceDetailActivity;
import com.cyratix.taoguo.bean.GoodImageInfo;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.util.ChildTouchListener;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.payutils.PayGoodsWindowUtil;
import com.cyratix.taoguo.view.popwindow.PayMethodChoosePopup;
import com.cyratix.taoguo.view.xpopup.XPopup;
import com.cyratix.taoguo.view.xpopup.enums.PopupStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceOrderAdapter extends RecyclerView.Adapter<InvoiceOrderAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Stays null until updateData is called, so addData must follow at least one updateData call;
     * getItemCount reports zero rows until then.
     */
    private List<JSONObject> dataList;
    /**
     * Shared by every row, so only one payment popup can be open at a time; popPayWindow checks
     * its status before creating another.
     */
    private PayMethodChoosePopup mPayMethodPop;
    /**
     * Filled by the first successful load in showPayWindow and reused for every order tapped
     * afterwards, without reloading.
     */
    private List<PayMethodBean> mPaymentList;

    public InvoiceOrderAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.invoice_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // optString returns an empty string for a missing key, so absent fields show as empty text
        // rather than failing.
        JSONObject jsonObject = dataList.get(position);
        final String logistics_order_id = jsonObject.optString("logistics_order_id");
        String delivery_date = jsonObject.optString("delivery_date");
        String shopnc_name = jsonObject.optString("shopnc_name");
        String goods_num = jsonObject.optString("goods_num");
        String shipping_amount = jsonObject.optString("shipping_amount");//运费
        String goods_amount = jsonObject.optString("goods_amount");//商品总价
        String receive_state = jsonObject.optString("receive_state");
        String un_pay_amount = jsonObject.optString("un_pay_amount");
        JSONArray goods_info = jsonObject.optJSONArray("goods_info");

        holder.invoice_date_tv.setText(delivery_date);
        holder.shopname_tv.setText(shopnc_name);
        holder.goods_num_tv.setText("共" + goods_num + "种商品,");

        String amount = "¥" + goods_amount;
        // Only the decimal part is drawn smaller: for goods_amount "12.50" the text is "¥12.50",
        // indexPonit is 3, and the 11dp span covers ".50" from index 3 to 6; a value with no dot
        // stays at the view's normal size.
        int indexPonit = amount.indexOf(".");
        if(indexPonit == -1) {
            holder.order_amount_tv.setText(amount);
        } else {
            SpannableString spannableString = new SpannableString(amount);
            spannableString.setSpan(new AbsoluteSizeSpan(11, true),indexPonit, amount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.order_amount_tv.setText(spannableString);
        }

        // Any unpaid amount above zero shows the pending-payment bar. Zero, below or none hides it.
        if (!TextUtils.isEmpty(un_pay_amount) && Double.parseDouble(un_pay_amount) > 0) {
            holder.ll_wait_pay.setVisibility(View.VISIBLE);
            holder.tv_wait_pay.setText(String.format("待支付：¥%s", un_pay_amount));
            // The listener captures this row's logistics_order_id, and rebinding a recycled holder
            // replaces it, so a tap always pays the order currently shown.
            holder.ll_wait_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPayWindow(logistics_order_id);
                }
            });
        } else {
            holder.ll_wait_pay.setVisibility(View.GONE);
        }
        
        holder.order_shipping_tv.setText("(含运费¥" + shipping_amount + ")");

        // Only "1" (pending receipt, primary color) and "2" (received, gray) show a label; any
        // other value, including an empty one, hides it.
        if ("1".equals(receive_state)) {
            holder.receive_state_tv.setText("待收货");
            holder.receive_state_tv.setVisibility(View.VISIBLE);
            holder.receive_state_tv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        } else if ("2".equals(receive_state)) {
            holder.receive_state_tv.setText("已收货");
            holder.receive_state_tv.setVisibility(View.VISIBLE);
            holder.receive_state_tv.setTextColor(ContextCompat.getColor(context, R.color.colorFontGray4));

        } else {
            holder.receive_state_tv.setVisibility(View.GONE);
        }

        // A new PicAdapter and layout manager are set on every bind, so a recycled row never keeps
        // the previous order's images.
        if (goods_info != null && goods_info.length() > 0) {
            holder.rv.setVisibility(View.VISIBLE);
            holder.rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            holder.rv.setHasFixedSize(true);
            PicAdapter picAdapter = new PicAdapter();
            holder.rv.setAdapter(picAdapter);
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type at runtime so Gson builds GoodImageInfo
            // objects instead of untyped maps.
            Type listType = new TypeToken<ArrayList<GoodImageInfo>>() {}.getType();
            ArrayList<GoodImageInfo> goodImageInfos = gson.fromJson(goods_info.toString(), listType);
            picAdapter.setNewData(goodImageInfos);
            holder.rv.setOnTouchListener(new ChildTouchListener(holder.rv));
            // Clicks on the image strip go to the same detail screen as the row itself, because
            // the strip would otherwise take the touch away from the row.
            holder.rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, InvoiceDetailActivity.class);
                    intent.putExtra("logistics_order_id", logistics_order_id);
                    context.startActivity(intent);
                }
            });

        } else {
            holder.rv.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InvoiceDetailActivity.class);
                intent.putExtra("logistics_order_id", logistics_order_id);
                context.startActivity(intent);
            }
        });

    }

    /**
     * 显示去支付的窗口
     */
    private void showPayWindow(final String order_id) {

        // With no cached methods, a loading indicator covers the network load, and the popup opens
        // only in the callback, after the list is stored; later calls skip the load entirely.
        if (mPaymentList == null) {
            UiUtil.showLoading(context);
            PayGoodsWindowUtil.loadPayMethod(context, order_id, new PayGoodsWindowUtil.OnPayMethodListener() {
                @Override
                public void onGotPayMethodList(List<PayMethodBean> list) {
                    UiUtil.hideLoading(context);
                    mPaymentList = list;
                    popPayWindow(order_id);
                }
            });
        }else{
            popPayWindow(order_id);
        }

    }

    private void popPayWindow(final String order_id) {
        // Returns while an earlier popup is still showing, so repeated taps do not stack several
        // popups.
        if (mPayMethodPop != null && mPayMethodPop.popupStatus != PopupStatus.Dismiss) {
            return;
        }
        // A fresh popup is built each time, from the cached method list, so it always carries the
        // order_id of the latest tap.
        mPayMethodPop = new PayMethodChoosePopup(context, mPaymentList);
        mPayMethodPop.setListener(new PayMethodChoosePopup.OnSelectListener() {
            @Override
            public void confirm(String payCode) {
                // The code chosen in the popup is passed with the captured order id to start
                // payment of the unpaid amount.
                PayGoodsWindowUtil.paySaleAfterUnPay(context, order_id, payCode);
            }
        });
        XPopup.get(context).asCustom(mPayMethodPop).show();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rv;
        TextView shopname_tv;
        TextView receive_state_tv;
        TextView invoice_date_tv;
        TextView goods_num_tv;
        TextView order_amount_dis_tv;
        TextView order_amount_tv;
        TextView order_shipping_tv;
        TextView tv_wait_pay;
        TextView tv_pay;
        LinearLayout ll_wait_pay;


        public ViewHolder(View itemView) {
            super(itemView);
            rv = itemView.findViewById(R.id.rv);
            shopname_tv = itemView.findViewById(R.id.shopname_tv);
            receive_state_tv = itemView.findViewById(R.id.receive_state_tv);
            invoice_date_tv = itemView.findViewById(R.id.invoice_date_tv);
            goods_num_tv = itemView.findViewById(R.id.goods_num_tv);
            order_amount_dis_tv = itemView.findViewById(R.id.order_amount_dis_tv);
            order_amount_tv = itemView.findViewById(R.id.order_amount_tv);
            order_shipping_tv = itemView.findViewById(R.id.order_shipping_tv);
            tv_wait_pay = itemView.findViewById(R.id.tv_wait_pay);
            tv_pay = itemView.findViewById(R.id.tv_pay);
            ll_wait_pay = itemView.findViewById(R.id.ll_wait_pay);
        }
    }

    /**
     * Keeps the caller's list reference itself and redraws every row.
     */
    public void updateData(List<JSONObject> orderList) {
        dataList = orderList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list given to updateData, so the caller's list grows too, and every row is
     * redrawn rather than only the new ones.
     */
    public void addData(List<JSONObject> orderList) {
        dataList.addAll(orderList);
        notifyDataSetChanged();
    }
}
