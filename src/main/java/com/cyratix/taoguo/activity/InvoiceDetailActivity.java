/*
 * Shows the detail screen for one shipment order, identified by the "logistics_order_id" extra,
 * and fills buyer, store, address, amount and goods views from the "app/logistics/detail"
 * response. getData runs on every onResume and again from the reload button; its success callback
 * rebuilds the whole screen, including the goods rows inflated into goods_container_ll. Only the
 * first three goods rows show at first, and expand_ll toggles the rest using the isExpand flag.
 * When the unpaid amount is above zero a pay bar appears. Tapping it loads the payment methods
 * once into mPaymentList, then opens a chooser popup whose confirm callback starts the payment for
 * this shipment.
 */
package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.util.payutils.PayGoodsWindowUtil;
import com.cyratix.taoguo.view.ClipedRoundRelativeLayout;
import com.cyratix.taoguo.view.MenuAndForkView;
import com.cyratix.taoguo.view.MenuBlurView;
import com.cyratix.taoguo.view.popwindow.PayMethodChoosePopup;
import com.cyratix.taoguo.view.xpopup.XPopup;
import com.cyratix.taoguo.view.xpopup.enums.PopupStatus;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发货单详情
 */

public class InvoiceDetailActivity extends BaseActivity {
    /**
     * Title bar views. A tap on ll_right opens or closes menuBlurView, and menuForkView's icon
     * state records which of the two is current.
     */
    private ImageView iv_back;
    private TextView tv_title;
    private MenuAndForkView menuForkView;
    private TextView tv_menu;
    private LinearLayout ll_right;
    private MenuBlurView menuBlurView;

    /**
     * Summary views, bound in initView and written by the success callback in getData.
     */
    private TextView buyer_name_tv;
    private TextView buyer_phone_tv;
    private TextView store_name_tv;
    private TextView address_tv;
    private TextView delivery_date_tv;
    private TextView order_amount_tv;
    private TextView redpacket_amount_tv;
    private TextView online_pay_tv;
    private TextView live_shifu_tv;
    private TextView live_yingfu_tv;
    private TextView sale_refund_tv;
    private TextView sale_before_sub_tv;
    private TextView expand_tv;
    private ImageView expand_iv;
    private LinearLayout expand_ll;
    private Button refund_shipping_btn;
    private TextView tv_un_pay;
    private TextView add_sub_amount_tv;
    private TextView online_refund_tv;
    private ImageView delivery_tag_iv;
    /**
     * Read from the intent extra "logistics_order_id". It is sent as the "logistics_id" query
     * parameter and also serves as the order id for payment.
     */
    private String logistics_id;
    /**
     * Shown when the device is offline or the request fails, and hidden on success. The tv_reload
     * retry button lives on this layer.
     */
    private View net_error_cl;
    private LinearLayout goods_container_ll;
    /**
     * True while rows from index 3 on are visible. Each rebuild of a list longer than three resets
     * it to false, because the rows are rebuilt collapsed.
     */
    private boolean isExpand;//是否点击展开
    private TextView tv_prompt;
    /**
     * Stays null until the first pay tap loads it, then is reused for the rest of the activity's
     * life, so later taps skip the network.
     */
    private List<PayMethodBean> mPaymentList;
    /**
     * The most recent chooser popup. popPayWindow checks its status so a second popup is not
     * stacked over one still showing.
     */
    private PayMethodChoosePopup mPayMethodPop;
    private LinearLayout ll_wait_pay;
    private TextView tv_wait_pay;
    private TextView tv_pay;
    private TextView tv_ship_coupon_amounts;
    private TextView tv_reload;
    private TextView tv_total_shipping_amounts;
    /**
     * Shown and hidden together with the wait-pay bar.
     */
    private View placeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Data is not loaded here. onResume runs right after onCreate, so the first request
        // happens there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .navigationBarColor(R.color.white).statusBarDarkFont(true,0.2f).fitsSystemWindows(true).init();
        initView();
    }

    /**
     * Binds every view and wires the listeners. It must run before getData, because the network
     * callback writes straight into these fields.
     */
    private void initView() {
        logistics_id = getIntent().getStringExtra("logistics_order_id");
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        menuForkView = findViewById(R.id.menuForkView);
        tv_menu = findViewById(R.id.tv_menu);
        ll_right = findViewById(R.id.ll_right);
        buyer_name_tv = findViewById(R.id.buyer_name_tv);

        buyer_phone_tv = findViewById(R.id.buyer_phone_tv);
        store_name_tv = findViewById(R.id.store_name_tv);
        address_tv = findViewById(R.id.address_tv);
        delivery_date_tv = findViewById(R.id.delivery_date_tv);
        tv_prompt = findViewById(R.id.tv_prompt);
        delivery_tag_iv = findViewById(R.id.delivery_tag_iv);
        expand_tv = findViewById(R.id.expand_tv);
        expand_iv = findViewById(R.id.expand_iv);
        expand_ll = findViewById(R.id.expand_ll);
        goods_container_ll = findViewById(R.id.goods_container_ll);
        order_amount_tv = findViewById(R.id.order_amount_tv);
        redpacket_amount_tv = findViewById(R.id.redpacket_amount_tv);
        online_pay_tv = findViewById(R.id.online_pay_tv);
        live_yingfu_tv = findViewById(R.id.live_yingfu_tv);
        live_shifu_tv = findViewById(R.id.live_shifu_tv);
        sale_refund_tv = findViewById(R.id.sale_refund_tv);
        menuBlurView = findViewById(R.id.menuBlurView);
        tv_un_pay = findViewById(R.id.tv_un_pay);
        add_sub_amount_tv = findViewById(R.id.add_sub_amount_tv);
        online_refund_tv = findViewById(R.id.online_refund_tv);
        sale_before_sub_tv = findViewById(R.id.sale_before_sub_tv);
        tv_total_shipping_amounts = findViewById(R.id.tv_total_shipping_amounts);
        tv_ship_coupon_amounts = findViewById(R.id.tv_ship_coupon_amounts);
        refund_shipping_btn = findViewById(R.id.refund_shipping_btn);
        net_error_cl = findViewById(R.id.net_error_cl);


        ll_wait_pay = findViewById(R.id.ll_wait_pay);
        tv_wait_pay = findViewById(R.id.tv_wait_pay);
        tv_pay = findViewById(R.id.tv_pay);
        tv_reload = findViewById(R.id.tv_reload);
        placeView = findViewById(R.id.placeView);

        // Hides the text menu and shows the animated menu/close icon in its place.
        tv_menu.setVisibility(View.GONE);
        menuForkView.setVisibility(View.VISIBLE);
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Retries through getData, which checks connectivity again before sending anything.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The status is read before goToNext so the action matches the icon being left. A close
        // (fork) icon means the menu is open, so it is hidden. A menu icon means it is closed, so
        // it is shown. Then the icon advances.
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuForkView.getStatus() == MenuAndForkView.STATUS_FORK) {
                    menuBlurView.hideBlurMenu();
                } else if (menuForkView.getStatus() == MenuAndForkView.STATUS_MENU) {
                    menuBlurView.showBlurMenu();
                }
                menuForkView.goToNext();
            }
        });
        // A tap outside has already closed the blur menu, so only the icon needs to step back to
        // its menu state.
        menuBlurView.setOnMenuOutsideClickDismissListener(new MenuBlurView.OnMenuOutsideClickDismissListener() {
            @Override
            public void onDismiss() {
                menuForkView.goToNext();
            }
        });

        // Toggles rows from index 3 onward. expand_ll is only visible when there are more than
        // three rows, so getChildAt(2) exists here. When collapsed, the third row's divider is
        // hidden so the last visible row has none. For example, five rows collapse to three with
        // the label "展示剩余2种商品".
        expand_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExpand) {
                    int childCount = goods_container_ll.getChildCount();
                    for (int i = childCount - 1; i >= 3; i--) {
                        View itemView = goods_container_ll.getChildAt(i);
                        itemView.setVisibility(View.GONE);
                    }
                    goods_container_ll.getChildAt(2).findViewById(R.id.devider_view).setVisibility(View.GONE);//显示的最后一个的分割线隐藏
                    expand_tv.setText("展示剩余" + (childCount - 3) + "种商品");
                    isExpand = false;
                    expand_iv.setImageResource(R.mipmap.goods_more_arrow_down);
                } else {
                    int count = goods_container_ll.getChildCount();
                    for (int i = 3; i < count; i++) {
                        View itemView = goods_container_ll.getChildAt(i);
                        itemView.setVisibility(View.VISIBLE);
                    }
                    // Once expanded, more rows follow the third, so its divider returns. The last
                    // row's divider stays hidden from the build step.
                    goods_container_ll.getChildAt(2).findViewById(R.id.devider_view).setVisibility(View.VISIBLE);//显示的最后一个的分割线显示
                    isExpand = true;
                    expand_tv.setText("收起商品");
                    expand_iv.setImageResource(R.mipmap.goods_more_arrow_up);
                }
            }
        });

        // Opens the refund screen on tab 1. No shipment id is passed along.
        refund_shipping_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RefundActivity.class);
                intent.putExtra("tab", 1);
                startActivity(intent);
            }
        });

        tv_title.setText("发货单详情");
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes amounts and states when the user comes back from the
        // refund or payment screens.
        super.onResume();
        getData();
    }

    /**
     * When offline it shows a toast, clears any loading dialog and shows the error layer without
     * sending a request. Otherwise it shows loading and sends a GET keyed by logistics_id.
     */
    private void getData() {
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            UiUtil.hideLoading(mContext);
            net_error_cl.setVisibility(View.VISIBLE);
            return;
        }
        UiUtil.showLoading(mContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("logistics_id", logistics_id);
        NetUtil.get(mContext, "app/logistics/detail", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean isFromCache) {
                // The error layer and loading dialog are cleared before parsing, so they are gone
                // even if parsing throws below.
                net_error_cl.setVisibility(View.GONE);
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject object = new JSONObject(s);
                    // Only code 200 fills the screen. Any other code shows the server's "message"
                    // as a toast and leaves the old contents in place.
                    if (object.optInt("code") == 200) {
                        // If "data" is missing, the next call throws a NullPointerException. The
                        // catch at the end then shows the generic network-error toast.
                        JSONObject data = object.optJSONObject("data");
                        String buyer_name = data.optString("buyer_name");//买家姓名
                        String buyer_phone = data.optString("buyer_phone");//买家手机
                        String delivery_date = data.optString("delivery_date");//发货日期
                        String shopname = data.optString("shopname");//门店名称
                        String address = data.optString("address");//收货地址
                        String order_amount_total = data.optString("order_amount_total");//订单总金额
                        String shipping_amount = data.optString("shipping_amount");//总运费金额
                        String rpt_receipt = data.optString("rpt_receipt");//红包抵用/赠品红包金额
                        String online_amount = data.optString("online_amount");//在线支付金额
                        String online_refund_amount = data.optString("online_refund_amount");//线上退款金额
                        String pre_refund_amount = data.optString("pre_refund_amount");//订货前退款金额
                        String should_amount = data.optString("should_amount");//订货后应收金额
                        String change_amount = data.optString("change_amount");//订货后调价金额
                        String scene_receipt = data.optString("scene_receipt");//订货后现场实收
                        String suf_refund_amount = data.optString("suf_refund_amount");//订货后退款金额
                        int is_shipping_refund = data.optInt("is_shipping_refund");//是否展示运费退款：0=不展示，1=展示
                        String receive_state = data.optString("receive_state");//收货状态：1=待收货，2=已收货
                        JSONArray goods_list = data.optJSONArray("goods_list");//商品列表
                        String member_remark = data.optString("member_remark");
                        data.optString("order_volume");//包装体积
                        String shipping_coupon_amount = data.optString("shipping_coupon_amount");//运费优惠券抵用金额
                        String un_pay_amount = data.optString("un_pay_amount");//待支付金额


                        buyer_name_tv.setText(buyer_name);
                        buyer_phone_tv.setText(buyer_phone);

                        // The second number is the exclusive end of the gray label prefix. "门店名称："
                        // is five characters, and "备注：" below is three.
                        setColorText(store_name_tv, "门店名称：" + shopname, 0, 5);
                        setColorText(address_tv, "收货地址：" + address, 0, 5);
                        setColorText(delivery_date_tv, "发货时间：" + delivery_date, 0, 5);
                        // org.json's optString turns a JSON null into the text "null", so that
                        // value is treated as empty and the remark line is hidden.
                        if (!TextUtils.isEmpty(member_remark) && !"null".equals(member_remark)) {
                            tv_prompt.setVisibility(View.VISIBLE);
                            setColorText(tv_prompt, "备注：" + member_remark, 0, 3);
                        } else {
                            tv_prompt.setVisibility(View.GONE);
                        }

                        // Amounts are shown exactly as the server formats them, with only "¥"
                        // added in front.
                        redpacket_amount_tv.setText("¥" + rpt_receipt);
                        add_sub_amount_tv.setText("¥" + change_amount);

                        // A value such as "12.50" shows the bar with "待支付：¥12.50", while "0" or
                        // "0.00" hides it. Non-numeric text makes parseDouble throw. The catch
                        // then shows the generic error toast, and the fields after this point keep
                        // their old values.
                        if (!TextUtils.isEmpty(un_pay_amount) && Double.parseDouble(un_pay_amount) > 0) {
                            placeView.setVisibility(View.VISIBLE);
                            tv_un_pay.setVisibility(View.VISIBLE);
                            ll_wait_pay.setVisibility(View.VISIBLE);
                            tv_wait_pay.setText(String.format("待支付：¥%s", un_pay_amount));
                            // The listener is set again on each load. It captures the current
                            // logistics_id.
                            tv_pay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPayWindow(logistics_id);
                                }
                            });
                        } else {
                            placeView.setVisibility(View.GONE);
                            tv_un_pay.setVisibility(View.GONE);
                            ll_wait_pay.setVisibility(View.GONE);
                        }

                        live_shifu_tv.setText("¥" + scene_receipt);
                        live_yingfu_tv.setText("¥" + should_amount);
                        sale_refund_tv.setText("¥" + suf_refund_amount);
                        online_refund_tv.setText("¥" + online_refund_amount);
                        tv_total_shipping_amounts.setText("¥" + shipping_amount);
                        tv_ship_coupon_amounts.setText("¥" + shipping_coupon_amount);

                        // Any note in parentheses, from the first ASCII "(" (or, if none, the
                        // full-width "（") to the end, is drawn gray at 11. For example,
                        // "¥100(含运费10)" gets index 4, so characters 4 through the end are styled.
                        String ori_order_amount_name = "¥" + order_amount_total;
                        int order_amount_index = ori_order_amount_name.indexOf("(");
                        if (order_amount_index == -1) {
                            order_amount_index = ori_order_amount_name.indexOf("（");
                        }
                        if (order_amount_index != -1) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(ori_order_amount_name);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorFontGray4));
                            builder.setSpan(foregroundColorSpan, order_amount_index, ori_order_amount_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // The true flag makes 11 a dip size rather than pixels.
                            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(11, true);
                            builder.setSpan(absoluteSizeSpan, order_amount_index, ori_order_amount_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            order_amount_tv.setText(builder);
                        } else {
                            order_amount_tv.setText(ori_order_amount_name);
                        }

                        // Same parenthesis split as above, but this part only shrinks the note and
                        // keeps the normal color.
                        String ori_online_pay_name = "¥" + online_amount;
                        int online_pay_index = ori_online_pay_name.indexOf("(");
                        if (online_pay_index == -1) {
                            online_pay_index = ori_online_pay_name.indexOf("（");
                        }
                        if (online_pay_index != -1) {
                            SpannableStringBuilder builder1 = new SpannableStringBuilder(ori_online_pay_name);
                            AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(11, true);
                            builder1.setSpan(absoluteSizeSpan2, online_pay_index, ori_online_pay_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            online_pay_tv.setText(builder1);
                        } else {
                            online_pay_tv.setText(ori_online_pay_name);
                        }

                        // Same size-only styling of a parenthesized note, applied to the pre-order
                        // refund amount.
                        String ori_sale_before_sub_name = "¥" + pre_refund_amount;
                        int sale_before_sub_index = ori_sale_before_sub_name.indexOf("(");
                        if (sale_before_sub_index == -1) {
                            sale_before_sub_index = ori_sale_before_sub_name.indexOf("（");
                        }
                        if (sale_before_sub_index != -1) {
                            SpannableStringBuilder builder2 = new SpannableStringBuilder(ori_sale_before_sub_name);
                            AbsoluteSizeSpan absoluteSizeSpan3 = new AbsoluteSizeSpan(11, true);
                            builder2.setSpan(absoluteSizeSpan3, sale_before_sub_index, ori_sale_before_sub_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            sale_before_sub_tv.setText(builder2);
                        } else {
                            sale_before_sub_tv.setText(ori_sale_before_sub_name);
                        }

                        // Any nonzero value shows the freight refund button.
                        if (is_shipping_refund == 0) {
                            refund_shipping_btn.setVisibility(View.GONE);
                        } else {
                            refund_shipping_btn.setVisibility(View.VISIBLE);
                        }

                        // "1" shows the pending-receipt tag and "2" the received tag. Any other
                        // value, including an empty string, hides the tag.
                        if ("1".equals(receive_state)) {
                            delivery_tag_iv.setImageResource(R.mipmap.daishouhuo);
                            delivery_tag_iv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(receive_state)) {
                            delivery_tag_iv.setImageResource(R.mipmap.yishouhuo);
                            delivery_tag_iv.setVisibility(View.VISIBLE);
                        } else {
                            delivery_tag_iv.setVisibility(View.GONE);
                        }

                        // If goods_list is absent, the rows from the previous load stay as they
                        // are. Otherwise every row is removed first, so reloads on resume do not
                        // duplicate them.
                        if (goods_list != null) {
                            goods_container_ll.removeAllViews();
                            int goods_list_size = goods_list.length();

                            for (int i = 0; i < goods_list_size; i++) {
                                // A non-object entry returns null here. The next line then throws,
                                // which ends in the generic error toast.
                                JSONObject goodsItem = goods_list.optJSONObject(i);
                                String goods_detail_name = goodsItem.optString("goods_detail_name");
                                String goods_grade = goodsItem.optString("goods_grade");
                                String goods_image = goodsItem.optString("goods_image");
                                String goods_specifications = goodsItem.optString("goods_specifications");
                                String goods_num = goodsItem.optString("goods_num");
                                int goods_out_num = goodsItem.optInt("goods_out_num");
                                String amount_str = goodsItem.optString("amount_str");
                                String goods_volume = goodsItem.optString("goods_volume");
                                int is_refund = goodsItem.optInt("is_refund");

                                // Inflated with no parent, so the row takes default layout params
                                // from addView on goods_container_ll.
                                final View itemView = LayoutInflater.from(mContext).inflate(R.layout.invoice_detail_goods_item, null);
                                ClipedRoundRelativeLayout goods_image_rl = itemView.findViewById(R.id.goods_image_rl);
                                ImageView goods_iv = itemView.findViewById(R.id.goods_iv);
                                TextView goods_name_tv = itemView.findViewById(R.id.goods_name_tv);
                                TextView goods_spec_tv = itemView.findViewById(R.id.goods_spec_tv);
                                TextView invoice_money_tv = itemView.findViewById(R.id.invoice_money_tv);
                                TextView goods_num_tv = itemView.findViewById(R.id.goods_num_tv);
                                TextView tv_goods_volume = itemView.findViewById(R.id.tv_goods_volume);
                                final Button refund_btn = itemView.findViewById(R.id.refund_btn);
                                final View devider_view = itemView.findViewById(R.id.devider_view);//底部分隔线

                                // Opens the refund screen with type 0. The item's identity is not
                                // passed.
                                refund_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, RefundActivity.class);
                                        intent.putExtra("type", 0);
                                        startActivity(intent);
                                    }
                                });

                                Glide.with(mContext).load(goods_image).animate(R.anim.glide_fade_anim).placeholder(R.mipmap.pic_none).into(goods_iv);
                                UiUtil.setTagName(goods_name_tv, goods_grade, goods_detail_name);
                                goods_spec_tv.setText(goods_specifications);

                                // Per-item amounts are used as sent, without a "¥" prefix. Only
                                // the parenthesized tail is grayed, and its size is unchanged.
                                int amount_index = amount_str.indexOf("(");
                                if (amount_index == -1) {
                                    amount_index = amount_str.indexOf("（");
                                }
                                if (amount_index != -1) {
                                    SpannableStringBuilder builder3 = new SpannableStringBuilder(amount_str);
                                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorFontGray4));
                                    builder3.setSpan(foregroundColorSpan2, amount_index, amount_str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    invoice_money_tv.setText(builder3);
                                } else {
                                    invoice_money_tv.setText(amount_str);
                                }

                                if (is_refund == 0) {
                                    refund_btn.setVisibility(View.GONE);
                                } else {
                                    refund_btn.setVisibility(View.VISIBLE);
                                }

                                // For example, goods_num "10" with goods_out_num 2 shows
                                // "x10(缺2件)". A shortfall of 0 shows just "x10".
                                if (goods_out_num != 0) {
                                    goods_num_tv.setText("x" + goods_num + "(缺" + goods_out_num + "件)");
                                } else {
                                    goods_num_tv.setText("x" + goods_num);
                                }
                                tv_goods_volume.setText("包装体积：" + goods_volume);
                                goods_container_ll.addView(itemView);
                                // Rows from the fourth on start hidden, matching the collapsed
                                // state set after the loop.
                                if (i >= 3) {
                                    itemView.setVisibility(View.GONE);//从第四个开始隐藏
                                }
                                // The last row never shows a divider, so the list ends cleanly in
                                // both expanded and collapsed states.
                                if (i == goods_list_size - 1) {
                                    devider_view.setVisibility(View.GONE);
                                }
                            }

                            // For example, seven items give "展示其余4种商品". The third row's divider is
                            // hidden because it is the last visible row while collapsed.
                            if (goods_list_size > 3) {
                                expand_tv.setText("展示其余" + (goods_list_size - 3) + "种商品");
                                isExpand = false;
                                expand_iv.setImageResource(R.mipmap.goods_more_arrow_down);
                                expand_ll.setVisibility(View.VISIBLE);
                                goods_container_ll.getChildAt(2).findViewById(R.id.devider_view).setVisibility(View.GONE);//显示的最后一个的分割线隐藏
                            } else {
                                expand_ll.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        UiUtil.showToast(mContext, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtil.showToast(mContext, getResources().getString(R.string.net_error));
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                net_error_cl.setVisibility(View.VISIBLE);
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getResources().getString(R.string.net_error));
            }

            @Override
            public void onSidInvalid() {

            }
        });
    }

    /**
     * The first call shows loading while the methods are fetched, then opens the popup from the
     * callback. Later calls open the popup directly with the cached list.
     */
    private void showPayWindow(String order_id) {
        if (mPaymentList == null) {
            UiUtil.showLoading(mContext);
            PayGoodsWindowUtil.loadPayMethod(mContext, order_id, new PayGoodsWindowUtil.OnPayMethodListener() {
                @Override
                public void onGotPayMethodList(List<PayMethodBean> list) {
                    UiUtil.hideLoading(mContext);
                    // The cached list is never refreshed, even when getData reloads the shipment.
                    mPaymentList = list;
                    popPayWindow(order_id);
                }
            });
        } else {
            popPayWindow(order_id);
        }
    }

    private void popPayWindow(String order_id) {
        // Returns while a previous popup is still in any state other than Dismiss, so quick
        // repeated taps open only one chooser.
        if(mPayMethodPop != null&& mPayMethodPop.popupStatus!= PopupStatus.Dismiss){
            return;
        }
        // A new popup is built each time, over the same cached method list.
        mPayMethodPop = new PayMethodChoosePopup(mContext, mPaymentList);
        mPayMethodPop.setListener(new PayMethodChoosePopup.OnSelectListener() {
            @Override
            public void confirm(String pay_code) {
                // Hands the chosen pay code and this shipment's id to the payment helper.
                PayGoodsWindowUtil.paySaleAfterUnPay(mContext, order_id, pay_code);
            }
        });
        XPopup.get(mContext).asCustom(mPayMethodPop).show();
    }

    /**
     * Colors characters from start up to, but not including, index in #666666. Callers pass a
     * label length as index, and the label is always a prefix of the text, so the range stays in
     * bounds. The INCLUSIVE flags matter only if the text is edited, which never happens here.
     */
    private void setColorText(TextView textView, String needColorStr, int start, int index) {
        final SpannableString spannableString = new SpannableString(needColorStr);
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        spannableString.setSpan(colorSpan, start, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }
}
