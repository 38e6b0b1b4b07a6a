/*
 * Shows the detail of one day's order for an address, warehouse, delivery date and batch, loaded
 * from "app/order/today_order_detail" and parsed with Gson into a TodayOrderDetailBean. onCreate
 * only reads the intent extras and wires the list and pull-to-refresh; the actual load runs from
 * onResume, and again on refresh or after a shipping coupon change. setData2Ui first copies
 * dlyp_id and community_point_id from the response, then the title, address, amount and list
 * setters branch on those two values plus address.is_talls. Remark edits and coupon changes are
 * posted back to the server; a successful coupon change triggers a full reload.
 */
package com.cyratix.taoguo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.TodayDetailOrderAdapter;
import com.cyratix.taoguo.bean.TodayOrderDetailBean;
import com.cyratix.taoguo.event.OrderDetailEmptyMessage;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.view.popwindow.EditTextPopup;
import com.cyratix.taoguo.view.popwindow.PhoneCallPopup;
import com.cyratix.taoguo.view.xpopup.XPopup;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one day's order; which rows are visible depends on the order kind chosen from the
 * loaded address data.
 */
public class TodayOrderDetailActivity extends BaseActivity {

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_goods_amounts)
    TextView tv_goods_amounts;
    @BindView(R.id.tv_discount_amounts)
    TextView tv_discount_amounts;
    @BindView(R.id.tv_box_amounts)
    TextView tv_box_amounts;
    @BindView(R.id.tv_real_amounts)
    TextView tv_real_amounts;
    @BindView(R.id.ll_discount)
    LinearLayout ll_discount;
    @BindView(R.id.ll_stall_tips)
    LinearLayout ll_stall_tips;
    @BindView(R.id.ll_real_ship_pay)
    LinearLayout ll_real_ship_pay;
    @BindView(R.id.ll_ship_coupon)
    LinearLayout ll_ship_coupon;
    @BindView(R.id.tv_yun_fei)
    TextView tv_yun_fei;
    @BindView(R.id.tv_yun_fei_exp)
    TextView tv_yun_fei_exp;
    @BindView(R.id.tv_real_pay_ship)
    TextView tv_real_pay_ship;
    @BindView(R.id.tv_more_coupon)
    TextView tv_more_coupon;
    @BindView(R.id.tv_ship_coupon_amounts)
    TextView tv_ship_coupon_amounts;
    @BindView(R.id.ll_yun_fei)
    LinearLayout ll_yun_fei;
    @BindView(R.id.buyer_name_tv)
    TextView buyer_name_tv;
    @BindView(R.id.tv_remark)
    TextView tv_remark;
    @BindView(R.id.address_tv)
    TextView address_tv;
    @BindView(R.id.delivery_date_tv)
    TextView delivery_date_tv;

    /**
     * These four values come from the launching intent and are sent as the key of every load,
     * remark and coupon request.
     */
    private String address_id;
    private String warehouse_id;
    private String delivery_date;
    private String delivery_batch;
    private EditTextPopup editTextPopup;
    private TodayDetailOrderAdapter adapter;
    private TodayOrderDetailBean bean;
    @BindView(R.id.ll_view_map)
    LinearLayout ll_view_map;
    @BindView(R.id.ll_pick_nav)
    LinearLayout ll_pick_nav;
    @BindView(R.id.tv_point_pick_shipping_prompt)
    TextView tv_point_pick_shipping_prompt;
    @BindView(R.id.ll_call)
    LinearLayout ll_call;
    @BindView(R.id.tv_pick_detail_detail)
    TextView tv_pick_detail_detail;
    @BindView(R.id.scroll_view)
    NestedScrollView scroll_view;
    @BindView(R.id.ll_container)
    LinearLayout ll_container;
    @BindView(R.id.net_error_cl)
    RelativeLayout net_error_cl;
    @BindView(R.id.rl_address_container)
    RelativeLayout rl_address_container;
    @BindView(R.id.ll_community_bottom)
    LinearLayout ll_community_bottom;


    /**
     * Taken from the last loaded address; a value above 0 selects the community point pickup
     * layout in every setter.
     */
    private int community_point_id;
    /**
     * Request code matched in onActivityResult to recognise the shipping coupon picker's result.
     */
    private static final int REQUEST_CODE_SHIP_COUPONS = 1003;
    /**
     * Overwritten from bean.address on each load; 0 selects the logistics delivery layout, any
     * other value a pickup layout.
     */
    private int dlyp_id;
    /**
     * Set just before a coupon change so the following onResume skips its own reload, because
     * changeCouponds reloads after the server accepts the coupon.
     */
    private boolean isChanging = false;

    /**
     * Puts the five values in the intent under the same keys that getDataFromPre reads back.
     */
    public static void startActivity(Context context, String address_id, String warehouse_id, String delivery_date, String delivery_batch, int dlyp_id) {
        Intent intent = new Intent(context, TodayOrderDetailActivity.class);
        intent.putExtra("address_id", address_id);
        intent.putExtra("warehouse_id", warehouse_id);
        intent.putExtra("delivery_date", delivery_date);
        intent.putExtra("delivery_batch", delivery_batch);
        intent.putExtra("dlyp_id", dlyp_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_order_detail);
        // Registration is paired with the unregister in onDestroy and lets OnOrderDetailEmpty
        // close the page.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .navigationBarColor(R.color.white)
                .init();
        // The intent fields must be read before any request is built; the first network load
        // happens later in onResume.
        getDataFromPre();
        setAdapter();
        setListener();

    }

    private void setListener() {
        // Pull-to-refresh only: the list is loaded whole, so load-more is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });

    }

    private void setAdapter() {
        adapter = new TodayDetailOrderAdapter();
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the coupon picker returns, onActivityResult runs before onResume, so this flag is
        // already set and the reload is left to changeCouponds.
        if (isChanging) {
            isChanging = false;
            return;
        }
        loadData();
    }

    private void loadData() {
        // When offline, the error panel replaces the scroll view and the refresh header is closed
        // so it does not keep spinning.
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            refreshLayout.finishRefresh();
            net_error_cl.setVisibility(View.VISIBLE);
            scroll_view.setVisibility(View.GONE);
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("address_id", "" + address_id);
        data.put("warehouse_id", warehouse_id);
        data.put("delivery_date", delivery_date);
        data.put("delivery_batch", delivery_batch);
        // The blocking loader is shown only while isshow is true; success clears it, so later
        // pull-to-refresh loads rely on the refresh header instead.
        if (isshow) {
            UiUtil.showLoading(mContext);
        }
        NetUtil.get(mContext, "app/order/today_order_detail", data).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean fromcache) {
                if (isshow) {
                    UiUtil.hideLoading(mContext);
                }
                // Called before new data is bound, the same call that onDestroy makes on the
                // adapter.
                if (adapter != null) {
                    adapter.cancelAllAdapterCount();
                }
                isshow = false;
                refreshLayout.finishRefresh();
                // The content is made visible again on any successful response, even one whose
                // code is not 200, so a previous network error panel goes away.
                ll_container.setVisibility(View.VISIBLE);
                scroll_view.setVisibility(View.VISIBLE);
                net_error_cl.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code");

                    // Only code 200 replaces bean and redraws the page; any other code shows the
                    // server message and leaves the previous bean and views as they were.
                    if (code == 200) {
                        JSONObject data = json.optJSONObject("data");
                        Gson gson = new Gson();
                        bean = gson.fromJson(data.toString(), TodayOrderDetailBean.class);
                        setData2Ui();
                    } else {
                        String message = json.optString("message");
                        UiUtil.showToast(mContext, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                // The loader is hidden whether or not it was shown, and the error panel replaces
                // the content.
                UiUtil.hideLoading(mContext);
                refreshLayout.finishRefresh();
                net_error_cl.setVisibility(View.VISIBLE);
                scroll_view.setVisibility(View.GONE);
                UiUtil.showToast(mContext, getString(R.string.net_error));
            }
        });


    }

    /**
     * Both ids are stored before the setters run, because setTitleAndVisible, setAddrInfo and
     * setAmounts all branch on them.
     */
    private void setData2Ui() {

        if (bean == null || bean.address == null) {
            return;
        }
        dlyp_id = bean.address.dlyp_id;
        community_point_id = bean.address.community_point_id;
        setTitleAndVisible();
        setAddrInfo();
        setAmounts();
        setListView();

    }

    private void setTitleAndVisible() {

        // Priority order for the title: community point first, then a non-stall order titled by
        // dlyp_id, otherwise the stall title. For example community_point_id 5 with is_talls 1
        // still gets the community point title.
        if (community_point_id > 0) {
            tv_title.setText("站点自提订单详情");
        } else if (bean.address.is_talls != 1) {
            tv_title.setText(dlyp_id == 0 ? "物流配送订单详情" : "新发地自提订单详情");
        } else {
            tv_title.setText("档口自提订单详情");
        }
        // Delivery and community point orders show the freight row; other pickup orders show the
        // pickup navigation row instead.
        if (dlyp_id == 0 || community_point_id > 0) {
            ll_yun_fei.setVisibility(View.VISIBLE);
            ll_pick_nav.setVisibility(View.GONE);
        } else {
            ll_yun_fei.setVisibility(View.GONE);
            ll_pick_nav.setVisibility(View.VISIBLE);
        }

        // A stall order overrides the visibility chosen above, hiding freight, navigation, date
        // and discount, and pushes the refresh layout down 32dp while the stall tips are shown.
        if (bean.address.is_talls == 1) {
            ll_yun_fei.setVisibility(View.GONE);
            ll_pick_nav.setVisibility(View.GONE);
            delivery_date_tv.setVisibility(View.GONE);
            ll_discount.setVisibility(View.GONE);
            ll_stall_tips.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            params.topMargin = DisplayUtil.dip2px(mContext, 32);
            refreshLayout.requestLayout();
        }
    }

    /**
     * Reloads without the blocking loader.
     */
    public void refreshData() {
        isshow = false;
        loadData();
    }

    private void setListView() {
        // An order with no goods left closes the page instead of showing an empty list.
        if (bean.list == null || bean.list.isEmpty()) {
            finish();
        } else {
            adapter.setNewData(bean.list);
        }
    }

    /**
     * Every amount is shown as received, prefixed with the yen sign; nothing here is recalculated.
     * If total_amount is null all amount views keep their previous text.
     */
    private void setAmounts() {
        if (bean.total_amount != null) {
            tv_goods_amounts.setText("¥" + bean.total_amount.goods_amount);
            tv_discount_amounts.setText("-¥" + bean.total_amount.rpt_amount);
            tv_real_amounts.setText("¥" + bean.total_amount.total_amount);
            tv_box_amounts.setText("¥" + bean.total_amount.box_amount);

            // Warehouse pickup (dlyp_id nonzero, no community point) and stall orders show the
            // note only when gold-coin deduction pd_amount is positive, e.g. "3.5" shows it and
            // "0" hides it. Delivery and community point orders always show a note that freight is
            // excluded, adding the deduction when positive.
            if ((community_point_id <= 0 && dlyp_id != 0) || bean.address.is_talls == 1) {
                // isEmpty only guards null and empty, so a non-empty pd_amount must be numeric or
                // parseDouble throws.
                if (!TextUtils.isEmpty(bean.total_amount.pd_amount) && Double.parseDouble(bean.total_amount.pd_amount) > 0) {
                    tv_yun_fei_exp.setVisibility(View.VISIBLE);
                    tv_yun_fei_exp.setText("(含金币抵扣¥" + bean.total_amount.pd_amount + ")");
                } else {
                    tv_yun_fei_exp.setVisibility(View.GONE);
                }
            } else {
                tv_yun_fei_exp.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bean.total_amount.pd_amount) && Double.parseDouble(bean.total_amount.pd_amount) > 0) {
                    tv_yun_fei_exp.setText("(不含运费,含金币抵扣¥" + bean.total_amount.pd_amount + ")");
                } else {
                    tv_yun_fei_exp.setText("(不含运费)");
                }
            }

            if (community_point_id > 0) {
                tv_point_pick_shipping_prompt.setVisibility(View.VISIBLE);
            } else {
                tv_point_pick_shipping_prompt.setVisibility(View.GONE);
            }

            // Predicted freight is shown with the order volume for delivery and community point
            // orders; only delivery orders go on to show the actually paid freight and the coupon
            // row.
            if (dlyp_id == 0 || community_point_id > 0) {
                tv_yun_fei.setText("¥" + bean.total_amount.predict_shipping_amount + "(" + bean.total_amount.order_volume + ")");
                if (community_point_id > 0) {
                    ll_real_ship_pay.setVisibility(View.GONE);
                    ll_ship_coupon.setVisibility(View.GONE);
                } else {
                    ll_real_ship_pay.setPadding(0, DisplayUtil.dip2px(mContext, 10), 0, 0);
                    tv_real_pay_ship.setText(String.format("¥%s", bean.total_amount.pay_shipping_amount));
                    // The coupon row appears only when predicted freight is above zero, e.g. "0"
                    // hides it; this value must be a numeric, non-null string or parseDouble
                    // throws.
                    if (Double.parseDouble(bean.total_amount.predict_shipping_amount) > 0) {
                        ll_ship_coupon.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(bean.total_amount.shipping_coupon_max_price_notice)) {
                            tv_more_coupon.setVisibility(View.VISIBLE);
                            tv_more_coupon.setText(bean.total_amount.shipping_coupon_max_price_notice);
                        } else {
                            tv_more_coupon.setVisibility(View.GONE);
                        }
                        tv_ship_coupon_amounts.setText(String.format("-¥%s", bean.total_amount.shipping_coupon_amount));
                    } else {
                        ll_ship_coupon.setVisibility(View.GONE);
                    }

                }

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the coupon picker that carries an intent changes the
        // coupon.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SHIP_COUPONS) {
            if (data != null) {
                // Must be set before onResume, which follows this callback, or the page would
                // reload before the server has the new coupon.
                isChanging = true;
                // A missing extra sends coupon id 0.
                changeCouponds(data.getIntExtra("shipping_coupon_id", 0));
            }
        }

    }

    private void changeCouponds(int shipping_coupon_id) {
        // Offline, the change is dropped; since onResume has already consumed isChanging, the page
        // keeps its current data.
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("shipping_coupon_id", "" + shipping_coupon_id);
        data.put("address_id", "" + address_id);
        data.put("warehouse_id", warehouse_id);
        data.put("delivery_date", delivery_date);
        data.put("delivery_batch", delivery_batch);
        UiUtil.showLoading(mContext);
        NetUtil.post(mContext, "app/shipping-coupon/change-shipping-coupon", data).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean fromcache) {
                UiUtil.hideLoading(mContext);

                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code");

                    if (code == 200) {
                        // The reload after a coupon change shows the blocking loader again because
                        // the amounts are about to change.
                        isshow = true;
                        loadData();
                    } else {
                        String message = json.optString("message");
                        UiUtil.showToast(mContext, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    private void setAddrInfo() {
        // Name and phone are joined with two spaces on one line.
        buyer_name_tv.setText(bean.address.true_name + "  " + bean.address.mob_phone);
        // An empty remark shows a hint instead, so the text later passed to the popup is empty.
        if (!TextUtils.isEmpty(bean.address.order_remark)) {
            tv_remark.setText(bean.address.order_remark);
        } else {
            tv_remark.setHint("请填写关于此订单的备注信息");
        }

        // Pickup orders show the shop name in the address line and the full address on a separate
        // detail line; delivery shows both on one line, stall orders only the address.
        if (community_point_id > 0 || dlyp_id > 0) {
            address_tv.setText(bean.address.shopname);
            tv_pick_detail_detail.setVisibility(View.VISIBLE);
            tv_pick_detail_detail.setText(bean.address.address);
        } else {
            if (bean.address.is_talls == 1) {
                address_tv.setText(bean.address.address);
                tv_pick_detail_detail.setVisibility(View.GONE);
            } else {
                address_tv.setText(bean.address.shopname + "  " + bean.address.address);
                tv_pick_detail_detail.setVisibility(View.GONE);
            }
        }

        String text;

        // Any pickup kind, including stall, labels the date as pickup time; only delivery labels
        // it as expected arrival.
        if (community_point_id > 0 || dlyp_id > 0 || bean.address.is_talls == 1) {
            text = "自提时间 " + bean.address.delivery_date;
        } else {
            text = "预计送达 " + bean.address.delivery_date;
        }
        delivery_date_tv.setText(text);
        // Community point orders drop the bottom padding because the community bottom block is
        // shown below the address.
        if (community_point_id > 0) {
            rl_address_container.setPadding(0, DisplayUtil.dip2px(mContext, 11), 0, 0);
            ll_community_bottom.setVisibility(View.VISIBLE);
        } else {
            rl_address_container.setPadding(0, DisplayUtil.dip2px(mContext, 11), 0, DisplayUtil.dip2px(mContext, 14));
            ll_community_bottom.setVisibility(View.GONE);
        }


        // The listener is replaced on each load; each click builds a new popup seeded with the
        // current trimmed remark and 200.
        tv_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPopup = new EditTextPopup(mContext, tv_remark.getText().toString().trim(), 200);
                editTextPopup.setCallback(new EditTextPopup.Callback() {
                    @Override
                    public void onPushComment(String text) {
                        // The TextView is updated before the server answers, so a rejected edit
                        // still leaves the new text on screen until the next reload.
                        tv_remark.setText(text);
                        commitRemark(text);
                    }
                });

                XPopup.get(mContext)
                        .asCustom(editTextPopup)
                        .autoOpenSoftInput(true)
                        .show();
            }
        });
    }

    /**
     * Sends the remark with the same order key as the detail load; no connectivity check or loader
     * is used here.
     */
    private void commitRemark(String text) {
        HashMap<String, String> data = new HashMap<>();
        data.put("address_id", "" + address_id);
        data.put("warehouse_id", warehouse_id);
        data.put("delivery_date", delivery_date);
        data.put("order_remark", text);
        data.put("delivery_batch", delivery_batch);
        NetUtil.post(mContext, "app/order/edit-order-remark", data).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean fromcache) {

                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code");

                    if (code == 200) {
                        UiUtil.showToast(mContext, "提交成功");
                    } else {
                        String message = json.optString("message");
                        UiUtil.showToast(mContext, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getResources().getString(R.string.net_error));
            }
        });
    }

    /**
     * Clicks bound through ButterKnife; map and pickup navigation rows share one handler.
     */
    @OnClick({R.id.iv_back, R.id.ll_call, R.id.ll_pick_nav, R.id.ll_real_ship_pay, R.id.ll_ship_coupon, R.id.ll_view_map})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_call:
                // The call popup opens only when a receiver phone is present.
                if (!TextUtils.isEmpty(bean.address.community_reciver_phone)) {
                    XPopup.get(mContext)
                            .asCustom(new PhoneCallPopup(mContext, bean.address.community_reciver_phone))
                            .show();
                }
                break;
            case R.id.ll_pick_nav:
            case R.id.ll_view_map:
                startMapNavPage();
                break;
            case R.id.ll_real_ship_pay:
                if (bean != null && !TextUtils.isEmpty(bean.shipping_rule_url)) {
                    Intent intentPay = NetUtil.getIntentWithUrl(mContext, bean.shipping_rule_url);
                    // The rule page is opened in a new task.
                    intentPay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentPay);
                }
                break;
            case R.id.ll_ship_coupon:
                startCouponForResult();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void startMapNavPage() {
        // address_dimension is parsed as the latitude; an empty value stops with a toast, while
        // address_longitude must also parse or parseDouble throws.
        if (bean == null || bean.address == null) {
            return;
        }
        if (TextUtils.isEmpty(bean.address.address_dimension)) {
            UiUtil.showToast(mContext, "地址经纬度为空");
            return;
        }
        // Community point orders also pass the receiver's name and phone to the map page.
        if (community_point_id > 0) {
            MapShowLocationActivity.startMapPage(
                    mContext,
                    Double.parseDouble(bean.address.address_dimension),
                    Double.parseDouble(bean.address.address_longitude),
                    bean.address.shopname,
                    bean.address.address,
                    bean.address.community_reciver_name,
                    bean.address.community_reciver_phone
            );
        } else {
            MapShowLocationActivity.startMapPage(
                    mContext,
                    Double.parseDouble(bean.address.address_dimension),
                    Double.parseDouble(bean.address.address_longitude),
                    bean.address.shopname,
                    bean.address.address
            );
        }
    }

    public void startCouponForResult() {
        // The picker gets the coupon list from the last load; its choice comes back through
        // onActivityResult under REQUEST_CODE_SHIP_COUPONS.
        if (bean == null || bean.total_amount == null) {
            return;
        }

        Intent intent = new Intent(mContext, SelectShipCouponActivity.class);
        intent.putParcelableArrayListExtra("list", bean.total_amount.shipping_coupon_list);
        startActivityForResult(intent, REQUEST_CODE_SHIP_COUPONS);
    }

    /**
     * dlyp_id is put in the intent by startActivity but not read here; it comes from each response
     * instead.
     */
    private void getDataFromPre() {
        Intent intent = getIntent();
        address_id = intent.getStringExtra("address_id");
        warehouse_id = intent.getStringExtra("warehouse_id");
        delivery_date = intent.getStringExtra("delivery_date");
        delivery_batch = intent.getStringExtra("delivery_batch");

    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread when an empty-order message is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnOrderDetailEmpty(OrderDetailEmptyMessage message) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Requests tagged with this context are cancelled and the EventBus registration from
        // onCreate is removed before the activity is torn down.
        NetUtil.cancelTag(mContext);
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.cancelAllAdapterCount();
        }
        super.onDestroy();
    }
}
