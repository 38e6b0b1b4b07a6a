/*
 * Shows one order's details, looked up by the identifier passed in the launching intent, and
 * offers the actions the server allows on it. refreshData runs on every resume: it fetches the
 * order, fills the address, amount and goods views, and hands the raw data to updateBottomButtons,
 * which rebuilds the action buttons from server flags. Those buttons lead to payment, cancel, full
 * refund or a dial prompt, and cancel and refund redraw the buttons from their own responses. A
 * successful payment result arriving on the event bus triggers another refresh.
 */
package com.cyratix.taoguo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api.ProductDetail;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.NewOrderDetailFirstAdapter;
import com.cyratix.taoguo.bean.OrderDetailNewBean;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.event.PayResultEvent;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.QiYuKeFuUtil;
import com.cyratix.taoguo.util.TrackUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.util.payutils.PayGoodsWindowUtil;
import com.cyratix.taoguo.view.AutoSplitTextView;
import com.cyratix.taoguo.view.MenuAndForkView;
import com.cyratix.taoguo.view.MenuBlurView;
import com.cyratix.taoguo.view.popwindow.PayMethodChoosePopup;
import com.cyratix.taoguo.view.xpopup.XPopup;
import com.cyratix.taoguo.view.xpopup.enums.PopupStatus;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity stays registered on the default EventBus from onCreate until onDestroy, so pay
 * results can reach it while it is in the back stack.
 */
public class OrderDetailActivity extends BaseActivity {

    private TextView tv_title;
    private TextView tv_menu;
    private TextView tv_box_amounts;
    private LinearLayout ll_right;
    private LinearLayout ll_none;
    private LinearLayout ll_kefu;
    private LinearLayout ll_phone;
    private LinearLayout ll_btns;
    private ImageView iv_back;
    private RecyclerView rv_shop_goods;
    private View view_padding;
    private MenuAndForkView menuAndForkView;
    private MenuBlurView menuBlurView;
    private RelativeLayout rl_bottom;
    private RelativeLayout rl_net_error;
    private TextView tv_reload;
    private TextView tv_receiver, tv_phone, tv_goods_total, tv_fee;
    private TextView tv_red_package, tv_pay_bi, tv_total_amount;
    private TextView tv_send_way, tv_pay_way;
    private TextView tv_pay_state;
    private TextView tv_pay_time, tv_shop_name, tv_shipping_coupon;
    private TextView tv_create_time;
    private LinearLayout ll_pay_time;
    /**
     * order_id comes from the intent, while pay_sn is taken from the server response; the action
     * buttons that use pay_sn are only created after a successful load has set it.
     */
    private String order_id = "", pay_sn;
    /**
     * Start empty so the customer-service card shows its labels with blank values if opened before
     * the first load.
     */
    private String buyer_name = "", buyer_mobile = "";
    private AutoSplitTextView atv_address;
    /**
     * Kept so popPayWindow can tell whether a popup is already showing.
     */
    private PayMethodChoosePopup mPayMethodPop;
    /**
     * Payment methods are loaded once and reused for every later tap on the pay button.
     */
    private List<PayMethodBean> mPaymentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens first so events are received for the whole life of the activity; it
        // must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_order_detail);
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f).fitsSystemWindows(true).navigationBarColor(R.color.white).init();
        // Null when the caller did not supply the extra; it is then sent as is in the detail
        // request.
        order_id = getIntent().getStringExtra("order_id");
        tv_title = findViewById(R.id.tv_title);
        tv_menu = findViewById(R.id.tv_menu);
        tv_box_amounts = findViewById(R.id.tv_box_amounts);
        ll_right = findViewById(R.id.ll_right);
        ll_none = findViewById(R.id.ll_none);
        ll_kefu = findViewById(R.id.ll_kefu);
        ll_phone = findViewById(R.id.ll_phone);
        ll_btns = findViewById(R.id.ll_btns);
        rl_bottom = findViewById(R.id.rl_bottom);
        view_padding = findViewById(R.id.view_padding);
        ll_pay_time = findViewById(R.id.ll_pay_time);
        rv_shop_goods = findViewById(R.id.rv_shop_goods);
        iv_back = findViewById(R.id.iv_back);
        menuAndForkView = findViewById(R.id.menuForkView);
        menuBlurView = findViewById(R.id.menuBlurView);
        rl_net_error = findViewById(R.id.rl_net_error);
        tv_reload = findViewById(R.id.tv_reload);
        tv_receiver = findViewById(R.id.tv_receiver);
        tv_phone = findViewById(R.id.tv_phone);
        tv_goods_total = findViewById(R.id.tv_goods_total);
        tv_fee = findViewById(R.id.tv_fee);
        tv_red_package = findViewById(R.id.tv_red_package);
        tv_pay_bi = findViewById(R.id.tv_pay_bi);
        tv_total_amount = findViewById(R.id.tv_total_amount);
        tv_send_way = findViewById(R.id.tv_send_way);
        tv_pay_way = findViewById(R.id.tv_pay_way);
        tv_pay_state = findViewById(R.id.tv_pay_state);
        tv_pay_time = findViewById(R.id.tv_pay_time);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_shipping_coupon = findViewById(R.id.tv_shipping_coupon);
        tv_create_time = findViewById(R.id.tv_create_time);
        atv_address = findViewById(R.id.atv_address);
        // Retry from the offline panel; refreshData hides the panel again only when a response
        // arrives.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        tv_title.setText("订单详情");
        tv_menu.setVisibility(View.GONE);
        menuAndForkView.setVisibility(View.VISIBLE);

        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon flips between menu and fork states, and the blur menu is shown or
                // hidden to match before goToNext advances the icon.
                if (menuAndForkView.getStatus() == MenuAndForkView.STATUS_MENU) {
                    menuBlurView.showBlurMenu();
                    menuAndForkView.goToNext();
                } else if (menuAndForkView.getStatus() == MenuAndForkView.STATUS_FORK) {
                    menuBlurView.hideBlurMenu();
                    menuAndForkView.goToNext();
                }
            }
        });

        // 黑色蒙层被点击时收起动画
        menuBlurView.setOnMenuOutsideClickDismissListener(new MenuBlurView.OnMenuOutsideClickDismissListener() {
            @Override
            public void onDismiss() {
                menuAndForkView.goToNext();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ll_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty session id means the user is not logged in, so the chat is not opened.
                if (!TextUtils.isEmpty(CartUtil.getSessionId(mContext))) {
                    // The card carries the buyer name and mobile saved by the last successful
                    // load.
                    QiYuKeFuUtil.consultService(mContext, "", "", new ProductDetail.Builder().setTitle("买家姓名：" + buyer_name)
                            .setAlwaysSend(true).setDesc("订单详情来访")
                            .setNote("买家电话：" + buyer_mobile)
                            .setPicture("http://m.shop.example/img/favicon.ico")
                            .setShow(0).create(), new OnMessageItemClickListener() {
                        @Override
                        public void onURLClicked(Context context, String url) {
                            // Links under the store path close the chat screen instead of opening,
                            // so the user lands back in the app; other http links go to the
                            // browser and any other scheme is ignored.
                            if (url.startsWith(NetUtil.WEB_HOST + "store/")) {
                                if (context instanceof Activity) {
                                    UiUtil.hideLoading(context);
                                    ((Activity) context).finish();
                                }

                            } else if (url.startsWith("http")) {
                                NetUtil.openBrowser(context, url);
                            }
                        }
                    });

                    // Tracked only when the chat was actually started.
                    TrackUtil.clickCustomerService(mContext);
                } else {
                    UiUtil.showToast(mContext, "请登录");
                }
            }
        });

        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨打电话
                final String[] buttonText = new String[]{"取消", "确认"};
                // Listeners are matched to buttonText by position: the first one (cancel) does
                // nothing and the second one opens the dialer.
                View.OnClickListener[] onClickListeners = new View.OnClickListener[]{new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startActivity throws when no app handles ACTION_DIAL, for example on a
                        // tablet without a phone app, so the failure becomes a toast.
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + "10000000000"));
                            startActivity(intent);
                        } catch (Exception e) {
                            UiUtil.showToast(mContext, "您的设备没有拨打电话的功能");
                        }
                    }
                }};
                UiUtil.showButtonMessage(mContext, "提示", "是否拨打10000000000?", null, new int[]{1}, buttonText, onClickListeners);


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to the screen, so the order state is current
        // after visiting other screens.
        refreshData();
    }

    private void refreshData() {

        // With no connection the request is skipped and the error panel with its reload button is
        // shown instead.
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            UiUtil.hideLoading(mContext);
            rl_net_error.setVisibility(View.VISIBLE);
            return;
        }

        UiUtil.showLoading(mContext);
        HashMap<String, String> map = new HashMap<>();
        // The intent's order_id is sent under the pay_sn key of this endpoint.
        map.put("pay_sn", order_id);
        NetUtil.get(mContext, "app/order/order-detail-by-paysn", map).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String result, Call call, Response response, boolean fromCache) {
                UiUtil.hideLoading(mContext);
                // Any response, even a non-200 code, clears the offline panel.
                rl_net_error.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        String data = jsonObject.optString("data");
                        // Parsed into a bean for display, while the same data is read again as raw
                        // JSON below for the button flags.
                        OrderDetailNewBean bean = new Gson().fromJson(data, OrderDetailNewBean.class);

                        // Falls back to the buyer mobile when shopname is empty, e.g. mobile
                        // 138xxxx with no shop name gives "门店：138xxxx的门店".
                        tv_shop_name.setText("门店：" + (TextUtils.isEmpty(bean.address_info.shopname) ? bean.address_info.mob_phone + "的门店" : bean.address_info.shopname));
                        tv_receiver.setText("收货人：" + bean.address_info.true_name);
                        tv_phone.setText(bean.address_info.mob_phone);
                        atv_address.setText(bean.address_info.address);
                        tv_send_way.setText(bean.address_info.delivery);
                        tv_pay_way.setText(bean.address_info.payment);
                        tv_pay_state.setText(bean.address_info.order_state);
                        // Amounts are shown exactly as the server formats them; only the sign and
                        // currency prefix are added here, with charges marked + and discounts
                        // marked -.
                        tv_goods_total.setText("+¥" + bean.payment_list.goods_amount);
                        tv_fee.setText("+¥" + bean.payment_list.shipping_amount);
                        tv_red_package.setText("-¥" + bean.payment_list.rpt_amount);
                        tv_total_amount.setText("¥" + bean.payment_list.total_amount);
                        tv_box_amounts.setText("+¥" + bean.payment_list.box_amount);
                        tv_shipping_coupon.setText("-¥" + bean.payment_list.shipping_coupon_amount);
                        tv_create_time.setText(bean.address_info.add_time);
                        // Saved for the cancel, refund and pay calls and for the customer-service
                        // card.
                        pay_sn = bean.pay_sn;
                        buyer_name = bean.address_info.true_name;
                        buyer_mobile = bean.address_info.mob_phone;

                        // A new adapter is built on each refresh, replacing the previous goods
                        // list instead of updating it.
                        rv_shop_goods.setLayoutManager(new LinearLayoutManager(mContext));
                        final NewOrderDetailFirstAdapter newOrderListFirstAdapter = new NewOrderDetailFirstAdapter(bean.order_list);
                        rv_shop_goods.setAdapter(newOrderListFirstAdapter);

                        // The flags live inside data.botton_group; that name is the key the server
                        // sends.
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        updateBottomButtons(dataJson);

                    } else {
                        String message = jsonObject.optString("message");
                        UiUtil.showToast(mContext, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSidInvalid() {

            }

            // Loading is cleared but the offline panel is not shown; it only appears when there is
            // no connection at all.
            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getResources().getString(R.string.net_error));
            }
        });
    }

    /**
     * Appended at the end of ll_btns, so it ends up right of all left buttons; only type 1000
     * (pay) reacts to a click.
     */
    void addRightButton(String text, final int type) {
        TextView textView = getColorPriaryButton(text);
        ll_btns.addView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1000) {
                    showPayWindow();
                }
            }
        });
    }

    /**
     * Inserted at index 0, so each later call places its button further left than earlier ones.
     */
    void addLeftButton(String text, final int type) {
        TextView textView = getLightGrayButton(text);
        ll_btns.addView(textView, 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    // Cancel asks first; only the second button ("不买啦") calls cancelOrder.
                    case 2000:
                        //取消订单
                        UiUtil.showButtonMessage(mContext, "订单操作", "确认取消订单，此操作不可逆转", null, new int[]{1, 1}, new String[]{"先留着", "不买啦"}, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelOrder();
                            }
                        });
                        break;
                    // Only the confirm button runs allRefund.
                    case 2002:
                        //全额退款
                        UiUtil.showButtonMessage(mContext, "订单操作", "确定申请全额退款", null, new int[]{0}, new String[]{"取消", "确定"}, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                allRefund();
                            }
                        });
                        break;
                    // Returns are not handled in the app; confirming opens the dialer, and a
                    // device without one gets a toast.
                    case 2003:
                        //退款退货
                        UiUtil.showButtonMessage(mContext, "退款退货", "是否拨打客服电话进行该操作", null, new int[]{0}, new String[]{"取消", "确定"}, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + "10000000000"));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    UiUtil.showToast(mContext, "您的设备没有拨打电话的功能");
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Grey secondary style; both button builders give the same fixed 70x25 dp size with a 10 dp
     * right margin, converted to pixels for the current screen.
     */
    private TextView getLightGrayButton(String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setPadding(DisplayUtil.dip2px(mContext, 0), 0, DisplayUtil.dip2px(mContext, 0), 0);
        textView.setTextSize(13);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black_66));
        textView.setBackgroundResource(R.drawable.my_order_btn_bg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 70),
                DisplayUtil.dip2px(mContext, 25));
        layoutParams.setMargins(0, 0, DisplayUtil.dip2px(mContext, 10), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Primary-colour style for the pay button, otherwise identical in size and spacing to
     * getLightGrayButton.
     */
    private TextView getColorPriaryButton(String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setPadding(DisplayUtil.dip2px(mContext, 0), 0, DisplayUtil.dip2px(mContext, 0), 0);
        textView.setTextSize(13);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        textView.setBackgroundResource(R.drawable.textview_yellow_stroke_bg1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 70),
                DisplayUtil.dip2px(mContext, 25));
        layoutParams.setMargins(0, 0, DisplayUtil.dip2px(mContext, 10), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Called after every load, cancel and refund with a data object, so the buttons always match
     * the latest server state.
     */
    public void updateBottomButtons(JSONObject jsonObject) {
        // Clearing first stops repeated refreshes from stacking duplicate buttons.
        ll_btns.removeAllViews();
        // No null check here: data without botton_group throws, and each caller's catch block ends
        // the update.
        JSONObject buttonGroup = jsonObject.optJSONObject("botton_group");
        boolean ifPayment = buttonGroup.optBoolean("if_payment", false);
        if (ifPayment) {
            addRightButton("去支付", 1000);
        }
        boolean ifCancel = buttonGroup.optBoolean("if_cancel", false);
        boolean ifRefundCancel = buttonGroup.optBoolean("if_refund_cancel", false);
        boolean ifReturnReturn = buttonGroup.optBoolean("if_return_rturn", false);

        // Left buttons insert at index 0, so with all four flags set the row reads 取消订单, 全额退款,
        // 退款退货, 去支付 from left to right.
        if (ifReturnReturn) {
            addLeftButton("退款退货", 2003);
        }

        if (ifRefundCancel) {
            addLeftButton("全额退款", 2002);
        }

        if (ifCancel) {
            addLeftButton("取消订单", 2000);
        }

        // With no allowed action the whole bottom bar and its spacer are hidden so the content is
        // not padded for an empty bar.
        if (!ifPayment && !ifReturnReturn && !ifRefundCancel && !ifCancel) {
            rl_bottom.setVisibility(View.GONE);
            view_padding.setVisibility(View.GONE);
        } else {
            rl_bottom.setVisibility(View.VISIBLE);
            view_padding.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends the saved pay_sn; on success the state text and buttons are updated in place from the
     * response instead of reloading the whole order.
     */
    private void cancelOrder() {
        UiUtil.showLoading(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("pay_sn", pay_sn);
        NetUtil.post(mContext, "app/order/order_cancel_all", map).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String result, Call call, Response response, boolean fromCache) {
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // The server message is shown whether or not the call succeeded.
                    UiUtil.showToast(mContext, message);
                    if (code == 200) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        String order_state_name = jsonData.optString("order_state_name");
                        tv_pay_state.setText(order_state_name);
                        // The payment-time row is hidden because a cancelled order has nothing
                        // pending to pay.
                        ll_pay_time.setVisibility(View.GONE);
                        updateBottomButtons(jsonData);
                    }

                } catch (Exception e) {
                    // A 200 response without data throws here and is only logged.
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

    /**
     * Pending requests tagged with this context are cancelled before the refund request is sent.
     */
    public void allRefund() {
        NetUtil.cancelTag(mContext);
        UiUtil.showLoading(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("pay_sn", pay_sn);
        // Posts to the same endpoint as cancelOrder and handles the response the same way.
        NetUtil.post(mContext, "app/order/order_cancel_all", map).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String result, Call call, Response response, boolean fromCache) {
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    UiUtil.showToast(mContext, message);
                    if (code == 200) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        String order_state_name = jsonData.optString("order_state_name");
                        tv_pay_state.setText(order_state_name);
                        ll_pay_time.setVisibility(View.GONE);

                        updateBottomButtons(jsonData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtil.showToast(mContext, mContext.getResources().getString(R.string.net_error));
                }
            }

            @Override
            public void onSidInvalid() {

            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, mContext.getResources().getString(R.string.net_error));
            }
        });
    }

    /**
     * The first tap loads payment methods under a loading indicator; later taps reuse the cached
     * list.
     */
    private void showPayWindow() {
        if (mPaymentList == null) {
            UiUtil.showLoading(mContext);
            // Methods are looked up by the intent's order_id, while the payment itself uses the
            // server's pay_sn.
            PayGoodsWindowUtil.loadPayMethod(mContext, order_id, new PayGoodsWindowUtil.OnPayMethodListener() {
                @Override
                public void onGotPayMethodList(List<PayMethodBean> list) {
                    UiUtil.hideLoading(mContext);
                    mPaymentList = list;
                    popPayWindow();
                }
            });
        } else {
            popPayWindow();
        }

    }

    private void popPayWindow() {
        // A popup that is still open or animating blocks a second one, so double taps do not stack
        // windows.
        if (mPayMethodPop != null && mPayMethodPop.popupStatus != PopupStatus.Dismiss)
            return;
        // A fresh popup is built each time from the cached method list.
        mPayMethodPop = new PayMethodChoosePopup(mContext, mPaymentList);
        mPayMethodPop.setListener(new PayMethodChoosePopup.OnSelectListener() {
            @Override
            public void confirm(String payment_code) {
                // The chosen payment code is passed on; its result comes back later as a
                // PayResultEvent.
                PayGoodsWindowUtil.pay(mContext, payment_code, pay_sn);
            }
        });
        XPopup.get(mContext)
                .asCustom(mPayMethodPop)
                .show();
    }

    /**
     * 支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultCallBack(PayResultEvent event) {
        // Only success reloads the order; failed or cancelled payments leave the screen unchanged
        // until the next resume.
        if (event.result == PayResultEvent.SUCCESS) {
            refreshData();
        }
    }
}
