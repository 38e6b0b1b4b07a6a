/*
 * Drives the order-confirmation screen. It reads what is being bought from the launching intent:
 * either a cart id, or a single goods id and count. It may first get a location, then posts
 * app/buy/pre_buy and rebuilds every section of the page from the returned JSON. The current
 * fulfilment mode in defalutAddrKey, plus the chosen address, pick station, community point, time
 * slots, discount ids and ship-coupon choices, is shared state that each pre_buy call sends back,
 * so almost every user change ends in getData(). Submitting validates that state, may ask for a
 * pay password or an offline-goods confirmation, and posts app/buy/buy. Payment outcomes return
 * through onResume, EventBus events or saved instance state and lead to the order list.
 */
package com.cyratix.taoguo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.ConfirmOrderFirstAdapter;
import com.cyratix.taoguo.bean.ConfirmOrderItemBean;
import com.cyratix.taoguo.bean.DeliveryAddrBean;
import com.cyratix.taoguo.bean.Discount;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.bean.ShipCouponSellBean;
import com.cyratix.taoguo.event.ConfirmOrderEvent;
import com.cyratix.taoguo.event.LoginEvent;
import com.cyratix.taoguo.event.PayCouponResultEvent;
import com.cyratix.taoguo.event.PayResultEvent;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.SpannableUtil;
import com.cyratix.taoguo.util.TrackUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.util.netutil.SyncPayResultUtil;
import com.cyratix.taoguo.util.payutils.PayCouponWindowUtil;
import com.cyratix.taoguo.util.payutils.PayGoodsWindowUtil;
import com.cyratix.taoguo.util.payutils.PayUtil;
import com.cyratix.taoguo.util.wrap.CenterAlignImageSpan;
import com.cyratix.taoguo.view.MenuAndForkView;
import com.cyratix.taoguo.view.MenuBlurView;
import com.cyratix.taoguo.view.popwindow.ChangeDeliveryPop;
import com.cyratix.taoguo.view.popwindow.CommunityEditInfoPopup;
import com.cyratix.taoguo.view.popwindow.EditTextPopup;
import com.cyratix.taoguo.view.popwindow.PayMethodChoosePopup;
import com.cyratix.taoguo.view.popwindow.PayPwdPopup;
import com.cyratix.taoguo.view.widget.PrimaryTab;
import com.cyratix.taoguo.view.xpopup.XPopup;
import com.cyratix.taoguo.view.xpopup.enums.PopupStatus;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements TencentLocationListener {

    @BindView(R.id.linear_pro_container)
    LinearLayout linear_pro_container;//满减
    @BindView(R.id.text_discounts_hint)
    TextView text_discounts_hint;
    @BindView(R.id.text_discounts_limit)
    TextView text_discounts_limit;
    @BindView(R.id.redpacket_tv)
    TextView redpacket_tv;

    @BindView(R.id.net_error_cl)
    View net_error_cl;

    @BindView(R.id.et_name)
    EditText et_name;

    @BindView(R.id.et_mobile)
    EditText et_mobile;

    @BindView(R.id.iv_discounts_check)
    ImageView iv_discounts_check;
    @BindView(R.id.iamge_redpacket_check)
    ImageView iamge_redpacket_check;


    @BindView(R.id.balance_switch)
    SwitchCompat balance_switch;

    @BindView(R.id.total_tv)
    TextView total_tv;

    @BindView(R.id.confirm_order_tv)
    TextView confirm_order_tv;

    @BindView(R.id.ll_discounts_check)
    LinearLayout ll_discounts_check;

    @BindView(R.id.ll_redpacket_check)
    LinearLayout ll_redpacket_check;


    @BindView(R.id.rv_goods)
    RecyclerView rv_goods;

    @BindView(R.id.payment_cotainer_ll)
    LinearLayout payment_container_ll;

    @BindView(R.id.rpt_ll)
    LinearLayout rpt_ll;

    @BindView(R.id.ll_gold_container)
    LinearLayout ll_gold_container;

    @BindView(R.id.balance_tv)
    TextView balance_tv;

    @BindView(R.id.menuForkView)
    MenuAndForkView menuForkView;
    @BindView(R.id.menuBlurView)
    MenuBlurView menuBlurView;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;

    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_delivery_address)
    TextView tv_delivery_address;


    @BindView(R.id.tv_receive_name)
    TextView tv_receive_name;

    @BindView(R.id.tv_receive_mobile)
    TextView tv_receive_mobile;

    @BindView(R.id.ll_receive_mobile)
    LinearLayout ll_receive_mobile;

    @BindView(R.id.ll_receive_name)
    LinearLayout ll_receive_name;


    @BindView(R.id.tv_community_point)
    TextView tv_community_point;

    @BindView(R.id.tv_community_address)
    TextView tv_community_address;//自提站点地址

    @BindView(R.id.ll_distance)
    LinearLayout ll_distance;

    @BindView(R.id.tv_distance)
    TextView tv_distance;
    @BindView(R.id.ll_view_map)
    LinearLayout ll_view_map;

    @BindView(R.id.tv_pick_address)
    TextView tv_pick_address;

    @BindView(R.id.tv_stall_name)
    TextView tv_stall_name;
    @BindView(R.id.tv_stall_address)
    TextView tv_stall_address;

    @BindView(R.id.ll_pick_info)
    LinearLayout ll_pick_info;
    @BindView(R.id.ll_stall_info)
    LinearLayout ll_stall_info;
    @BindView(R.id.ll_community_address_container)
    LinearLayout ll_community_address_container;

    @BindView(R.id.et_name_stall)
    EditText et_name_stall;

    @BindView(R.id.et_mobile_stall)
    EditText et_mobile_stall;

    @BindView(R.id.ll_switch)
    LinearLayout ll_switch;

    @BindView(R.id.tv_pick_point)
    TextView tv_pick_point;

    @BindView(R.id.primaryTab)
    PrimaryTab primaryTab;
    @BindView(R.id.ll_wrapper)
    LinearLayout ll_wrapper;

    @BindView(R.id.tv_menu)
    TextView tv_menu;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_delivery_shop)
    TextView tv_delivery_shop;
    @BindView(R.id.tv_extra_info)
    TextView tv_extra_info;

    @BindView(R.id.ll_community_switch)
    LinearLayout ll_community_switch;
    @BindView(R.id.ll_delivery_info)
    LinearLayout ll_delivery_info;
    @BindView(R.id.ll_delivery_blank)
    LinearLayout ll_delivery_blank;

    @BindView(R.id.tv_coupon_name)
    TextView tv_coupon_name;
    @BindView(R.id.tv_discount_amount)
    TextView tv_discount_amount;


    /**
     * Index into payment_list of the last payment row tapped. doConfirmOrder reads the pay_code at
     * this index and sends it as payment_code.
     */
    private int paymentType;

    /**
     * The four fulfilment modes. Each value is also the key of that mode's object inside
     * address_arr in the pre_buy response, and defalutAddrKey always holds one of them once a
     * response has been applied.
     */
    public static final String MODE_STALL = "is_talls";//档口自提
    public static final String MODE_POINT_PICK = "is_community";// 小区自提方式
    public static final String MODE_PICK = "is_dlyp";//物业自提
    public static final String MODE_DELIVERY = "isnot_dlyp";//快递

    /**
     * Current fulfilment mode. It is empty before the first response; in that case getData sends
     * zero ids and setAddressUi adopts the address_arr "default" key from the server.
     */
    private String defalutAddrKey;

    /**
     * The data object of the latest successful pre_buy response. Nearly every setter reads it, and
     * commitOrder returns at once while it is null.
     */
    private JSONObject order;
    /**
     * Goods groups parsed from store_goods_list. Position i here is adapter position i, which
     * parseJsonArray, hasNotUseShipCoupon and refreshDataByShipCouponChange depend on.
     */
    private List<ConfirmOrderItemBean> mList;

    private ConfirmOrderFirstAdapter adapter;

    /**
     * Payment methods from the latest response. Index i matches paymentCheck entry i and child i
     * of payment_container_ll, because setPayment adds one row per method in order.
     */
    private JSONArray payment_list;

    public static final int REQUEST_CODE_RED_PACKET = 1000;

    /**
     * Bundle keys written by onSaveInstanceState and read back by getDataMayFromSave to resume a
     * payment after the activity is recreated.
     */
    private static final String ORDER_SN = "order_sn";
    private static final String PAY_WHAT = "pay_for_what";
    private static final String ORDER_ADDR_ID = "order_addr_id";
    private static final String PAY_METHOD_CODE = "pay_code";
    private static final String ORDER_DELIVERY_TYPE = "delivery_type";
    /**
     * Request codes for the address pages. RESULT_CODE, which is 0, is the result code
     * onActivityResult expects from the address and pick-station pages. The community point, red
     * packet, promotion and ship coupon pages are checked against RESULT_OK instead.
     */
    private final int REQUEST_SELECT_CODE = 0;
    private final int REQUEST_ADD_CODE = 0x11;
    private final int RESULT_CODE = 0;


    /**
     * The predeposit object of the response. Its member_paypwd flag and its predeposit balance
     * string drive the gold-coin row and the switch handler.
     */
    private JSONObject predeposit;


    /**
     * Pickup contact for community mode. It is taken from the response, or from the edit popup,
     * and sent by loadCommunityAddressInfo.
     */
    private String trueName;
    private String mobPhone;

    private String shipping_rule_url;

    private String community_shipping_notice;

    /**
     * Purchase source from the intent. When fromCart is true it is cart_id; otherwise it is
     * goods_id and goods_num. The same pair goes to both pre_buy and buy.
     */
    private boolean fromCart;
    private String cart_id;
    private int goods_id;
    private int goods_num;

    /**
     * mStarted stops a second requestLocationUpdates while one is active. stopLocation clears both
     * fields, so a later startLocation gets a fresh manager.
     */
    private TencentLocationManager mLocationManager;
    private boolean mStarted;

    /**
     * Last coordinates from onLocationChanged. They stay 0.0 when there is no permission or no
     * successful result, and are still sent as longitude and dimension.
     */
    private double lat;
    private double lng;

    /**
     * pay_sn from buy or from the ship coupon purchase. After an order, an empty value makes
     * onResume and getDataMayFromSave skip syncing and open the order list.
     */
    private String paySn;
    /**
     * Delivery address id sent with pre_buy and buy. -1 means no address, which commitOrder
     * rejects in delivery mode.
     */
    private int address_id;
    /**
     * Platform pick-station id. -1 means the response offered no station, and commitOrder rejects
     * values of 0 or less in pick mode.
     */
    private int dlyp_id;
    /**
     * Sent only on the first pre_buy, while the mode is still empty.
     */
    private String logistics_method;


    /**
     * Pay code of the last payment attempt. It is kept across instance state and mapped by
     * choosePayType when results are synced.
     */
    private String payCode;

    /**
     * 1 while an order is being paid; 2 after a ship coupon purchase or coupon switch. onResume
     * and getDataMayFromSave branch on it, and popPayWindow uses it to choose between order
     * payment and coupon purchase.
     */
    private int payWhat;

    private String pre_page;
    /**
     * Selection flag per payment row. A tap that selects one row clears the previously selected
     * row, so at most one is true afterwards. The list persists across reloads so the choice can
     * be restored by index.
     */
    private List<Boolean> paymentCheck;
    private List<PayMethodBean> mPaymentList;
    private PayPwdPopup payPwdPopup;
    private PayMethodChoosePopup mPayMethodPop;
    private ShipCouponSellBean mShipCouponSellBean;
    private EditTextPopup editTextPopup;

    /**
     * Goods images collected by isOffline and shown as thumbnails in the offline confirmation
     * overlay.
     */
    private ArrayList<String> goodsOffLines;
    /**
     * Per-mode counts from setPerDeliveryGoodsNum. Each tab compares its count with goodsTotalNum:
     * 0 blocks the mode with a toast, a smaller count asks through ChangeDeliveryPop, and equal
     * switches directly.
     */
    private int goodsTotalNum;
    private int deliveryEnableNum;
    private int platPickEnableNum;
    private int pointPickEnableNum;
    private int stallPickEnableNum;
    private int community_point_id;
    /**
     * Delivery address that the current ship-coupon choices belong to. When address_id differs,
     * getData sends an empty coupon list and adopts the new address.
     */
    private int pre_address_id;


    /**
     * Overrides set by loadCommunityAddressInfo or the point picker. getData prefers the address
     * override first, then the point override, then the response's address, then its point.
     */
    private int community_point_change_id;
    private DeliveryAddrBean communityAddrBean;


    private int community_address_id;//小区自提情况下的地址--指定自提点
    private int community_address_change_id;

    private DeliveryAddrBean dlypAddrBean;
    private int dlyp_count;

    private DeliveryAddrBean deliveryAddrBean;
    private DeliveryAddrBean stallAddrBean;

    /**
     * The ids sent as activity_full_reduction_rule_id and rpacket_id. "-1" marks the option as
     * switched off, and an empty string clears it after a mode change. Stall mode sends -1
     * whatever these hold.
     */
    private Discount mDiscount;
    private String mFullId;
    private String mPacketId;

    /**
     * Discount UI state. mProType is 0 for none, 1 for a red packet and 2 for a full reduction, so
     * the two discounts never apply together.
     */
    private Discount.DiscountState mDiscountState;
    /**
     * Adapter position whose ship coupon list was last opened. refreshDataByShipCouponChange
     * writes the chosen coupon into that group.
     */
    private int mChoosePos;

    private CommunityEditInfoPopup mCommunityEditInfoPopup;
    /**
     * The last shipping_coupon_json sent with pre_buy in delivery mode.
     */
    private String shipCouponJson="";

    public static final String PICK_ONLY_TAG = "dlyp";
    public static final String DELIVERY_TAG = "logistics";
    private static final int REQUEST_CODE_PICK_STATION = 1002;
    public static final int REQUEST_CODE_PROMOTION = 1001;
    private static final int REQUEST_CODE_SHIP_COUPONS = 1003;
    private static final int REQUEST_CODE_COMMUNITY_POINT = 1004;
    /**
     * Parameters for app/buy/buy. Each submit path clears them first; only the password popup adds
     * paypwd.
     */
    private Map<String,String> paramz=new HashMap<>();
    /**
     * Chosen time slots. Delivery and community point modes share submit_time_delivery, while pick
     * and stall modes use submit_time_pick. setDefaultTime fills whichever is empty from
     * delivery_default_time.
     */
    private String submit_time_pick="";
    private String submit_time_delivery="";
    /**
     * Sentinel returned by hasNotUseShipCoupon when no group needs a coupon. Any other return
     * value is a scroll offset.
     */
    private final int MAX_UNABLE=100000;


    /**
     * getDataFromPre runs before getDataMayFromSave because every getData call reads fromCart,
     * cart_id and the goods fields. Registering with EventBus first ensures pay and login events
     * reach this screen; onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        ImmersionBar.with(this).statusBarColor(R.color.white).navigationBarColor(R.color.white).statusBarDarkFont(true, 0.2f).fitsSystemWindows(true).init();
        EventBus.getDefault().register(this);
        getDataFromPre();
        getDataMayFromSave(savedInstanceState);
    }

    private void getDataMayFromSave(Bundle savedInstanceState) {
        // A saved non-empty pay_sn means the activity was recreated after a payment had started.
        // With payWhat 1 the saved order is synced, or the order list is opened, instead of
        // rebuilding the page; any other payWhat just reloads. Without it the page starts from
        // scratch.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(ORDER_SN))) {
            paySn = savedInstanceState.getString(ORDER_SN);
            address_id = savedInstanceState.getInt(ORDER_ADDR_ID);
            payWhat = savedInstanceState.getInt(PAY_WHAT);
            defalutAddrKey=savedInstanceState.getString(ORDER_DELIVERY_TYPE);
            payCode = savedInstanceState.getString(PAY_METHOD_CODE);
            if (payWhat == 1) { // 确认订单付款
                if (!TextUtils.isEmpty(paySn)) { // 有订单号(在线支付）的时候去同步支付结果
                    // Status 1 makes syncPayResult send pay types 0, 1 and 7 straight to the order
                    // list instead of doing nothing.
                    syncPayResult(1);
                } else {
                    startActivity();
                }
            } else {
                getData();
            }
        } else {
            // Clears the shared paying flag so onResume does not act on a payment this screen did
            // not start.
            PayUtil.isPaying = false;
            // Setup order: the views are prepared, data is requested, and then the tab listener,
            // payment prefetch and analytics are attached.
            initView();
            loadDataFirst();
            setDeliveryTypeChange();
            loadPaymentList();
            setAnalyse();
        }
    }

    private void loadDataFirst() {
        // With location permission, the first pre_buy waits for onLocationChanged, which calls
        // getData on success or error. Without permission it goes out at once with coordinates
        // 0.0.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED) { //有定位权限时先定位再请求数据
            startLocation(); //获取当前用户地址
        } else { //无定位权限时直接请求数据
            getData();
        }
    }


    /**
     * Removes the listener only when updates were started, and drops the manager so startLocation
     * will create a new one.
     */
    public void stopLocation() {
        //移除定位监听
        if (mStarted) {
            mStarted = false;
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
                mLocationManager = null;
            }
        }
    }

    public void startLocation() {
        //创建定位管理器的实例
        if (mLocationManager == null) {
            mLocationManager = TencentLocationManager.getInstance(this);
            //设置坐标系为 国测局坐标系
            mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        }
        //创建定位请求对象
        if (mLocationManager != null && !mStarted) {
            mStarted = true;
            TencentLocationRequest mLocationRequest = TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA).setAllowGPS(true).setInterval(3000);
            mLocationManager.requestLocationUpdates(mLocationRequest, this, getMainLooper());
        }
    }

    private void setAnalyse() {
        HashMap<String, Object> maps = new HashMap<>();
        // pre_page was set by getDataFromPre, so this must run after it.
        maps.put("pre_page", pre_page);
        TrackUtil.onEventOne(mContext, "into_confirm_order", maps);
    }


    private void getDataFromPre() {
        Intent intent = getIntent();
        // pre_page gets the label of the entry point, which the into_confirm_order and
        // click_submit_orders events report.
        fromCart = intent.getBooleanExtra("fromCart", false);
        if (fromCart) {
            cart_id = intent.getStringExtra("cart_id");
            pre_page = "购物车";
        } else {
            goods_id = intent.getIntExtra("goods_id", 0);
            goods_num = intent.getIntExtra("goods_num", 0);
            pre_page = "商品详情页";
        }
        logistics_method = intent.getStringExtra("logistics_method");
    }

    private void loadPaymentList() {
        // Prefetches the methods used by the payment popup. showPayWindow loads them itself if
        // this call has not returned yet.
        PayGoodsWindowUtil.loadPayMethod(mContext, "", new PayGoodsWindowUtil.OnPayMethodListener() {
            @Override
            public void onGotPayMethodList(List<PayMethodBean> paymentList) {
                mPaymentList = paymentList;
            }
        });
    }

    private void getData() {
        // Offline: shows the error pane and returns, leaving the current page and state untouched.
        // tv_reload calls this again.
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            net_error_cl.setVisibility(View.VISIBLE);
            return;
        }
        UiUtil.showLoading(mContext);
        Map<String, String> params = new HashMap<>();
        if (fromCart) {
            params.put("cart_id", cart_id);
        } else {
            params.put("goods_id", goods_id + "");
            params.put("goods_num", goods_num + "");
        }
        //此处 默认没判断自提点是否为空
        if (TextUtils.isEmpty(defalutAddrKey)) {
            // First load: the mode is unknown, so zero ids plus logistics_method go out, and
            // setAddressUi then takes the mode from the response.
            params.put("address_id", "0");
            params.put("dlyp_id", "0");
            params.put("community_point_id", "0");
            params.put("logistics_method", logistics_method);
        } else if (MODE_DELIVERY.equals(defalutAddrKey)) {
            // Coupon choices only carry over while the address is unchanged. Example:
            // pre_address_id 5 and the user picks address 9, so "[]" is sent and pre_address_id
            // becomes 9; the next call with 9 sends each group's shipping_coupon_id.
            params.put("address_id", address_id + "");
            params.put("submit_time", submit_time_delivery);
            //地址变化时不传递运费券数据，地址未变化时传递当前的运费券选择
            if (pre_address_id != address_id) {
                pre_address_id = address_id;
                shipCouponJson = "[]";
            } else {
                try {
                    shipCouponJson = parseShipCouponJson().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("shipping_coupon_json", shipCouponJson);
        } else if (MODE_PICK.equals(defalutAddrKey)) {
            params.put("dlyp_id", dlyp_id + "");
            params.put("submit_time", submit_time_pick);
        } else if (MODE_POINT_PICK.equals(defalutAddrKey)) {
            // Community mode picks one id. An address from the edit popup wins, then a point from
            // the picker, then the address the response suggested, then its point id (which is -1
            // when no point was offered).
            if (community_address_change_id > 0) {
                params.put("address_id", community_address_change_id + "");
            } else if (community_point_change_id > 0) {
                params.put("community_point_id", community_point_change_id + "");
            } else if (community_address_id > 0) {
                params.put("address_id", community_address_id + "");
            } else {
                params.put("community_point_id", community_point_id + "");
            }
            params.put("submit_time", submit_time_delivery);
        } else if (MODE_STALL.equals(defalutAddrKey)) {
            params.put("is_talls", "1");
        }

        // Coordinates are always sent; they are 0.0 when location was not available.
        params.put("longitude", lng + "");
        params.put("dimension", lat + "");
        // Stall mode disables both discounts by sending -1. The other modes send the current ids,
        // which may be empty, "-1" or a real id.
        params.put("rpacket_id", MODE_STALL.equals(defalutAddrKey) ? "-1" : mPacketId);
        params.put("activity_full_reduction_rule_id", MODE_STALL.equals(defalutAddrKey) ? "-1" : mFullId);

        // The tag lets onDestroy cancel this request through NetUtil.cancelTag.
        NetUtil.post(mContext, "app/buy/pre_buy", params).tag(mContext).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String response, Call call, Response httpResponse, boolean fromCache) {
                UiUtil.hideLoading(mContext);
                net_error_cl.setVisibility(View.GONE);
                ll_wrapper.setVisibility(View.VISIBLE);
                setData(response);
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    private void setData(String response) {
        // Call order matters. setAddressUi may set defalutAddrKey from the response, and every
        // later setter branches on it; setGoodsInfo passes the time slot that setDefaultTime
        // filled. Any code other than 200 shows the message and closes the screen, while a parse
        // error is only logged.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") == 200) {
                order = jsonObject.optJSONObject("data");
                if (order == null) return;
                setAddressUi();//地址部分
                setDefaultTime();
                setPayment();//支付
                setGoldCoinPay();//金币支付
                setDiscountAndRedPocket();//优惠和红包
                setShipCouponModule();
                setGoodsInfo();//商品以及 运费 最终总价
                setBottomTips();
                // The footer total is the server's order_amount, shown as ¥ followed by the raw
                // string.
                JSONObject amount_total = order.optJSONObject("amount_total");
                total_tv.setText(String.format("¥%s", amount_total.optString("order_amount")));//底部结算栏
            } else {
                Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setBottomTips() {
        // A positive predict_shipping_amount shows the delivery rule row in any mode. Otherwise
        // stall mode gets its after-sales notice and the other modes hide the tips row.
        if (order.optDouble("predict_shipping_amount") > 0){//配送方式
            ll_stall_tips.setVisibility(View.GONE);
            ll_delivery_rule.setVisibility(View.VISIBLE);
        }else if(MODE_STALL.equals(defalutAddrKey)){//档口
            setStallStyle();
        }else{
            ll_stall_tips.setVisibility(View.GONE);
        }
    }

    private void setStallStyle() {
        // Shared by setBottomTips and doStallPointPick. It removes any click action from the tips
        // row and hides the delivery rule row.
        ll_stall_tips.setVisibility(View.VISIBLE);
        tv_type_tips.setText("档口自提订单不支持线上售后，请验货后再离开现场～");
        tv_type_tips.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryOrange));
        ll_stall_tips.setOnClickListener(null);
        ll_delivery_rule.setVisibility(View.GONE);
    }

    private void setAddressUi() {
        // Parses the address_arr entry of every mode and then shows only the panel of the current
        // mode. Delivery and pick beans are parsed only when none is cached, so a choice returned
        // from another page survives reloads. Community and stall beans are re-parsed on every
        // response.
        Gson gson = new Gson();
        JSONObject address_arr = order.optJSONObject("address_arr");
        JSONObject dlyp = address_arr.optJSONObject(MODE_PICK);
        JSONObject isnot = address_arr.optJSONObject(MODE_DELIVERY);
        JSONObject community_point = address_arr.optJSONObject(MODE_POINT_PICK);
        JSONObject stallPick = address_arr.optJSONObject(MODE_STALL);//档口
        if (TextUtils.isEmpty(defalutAddrKey)) {
            defalutAddrKey = address_arr.optString("default");
        }
        // The community and stall tabs are offered only when the response carries an entry for
        // those modes.
        primaryTab.setTabsVisibleMode(community_point!=null,stallPick!=null);//小区自提点
        if (dlypAddrBean == null) {
            // -1 marks a missing pick station, and commitOrder turns that into a prompt.
            if (dlyp == null) dlyp_id = -1;
            else {
                dlypAddrBean = gson.fromJson(dlyp.toString(), DeliveryAddrBean.class);
                dlyp_id = dlypAddrBean == null ? -1 : dlypAddrBean.dlyp_id;
            }
        }
        if (deliveryAddrBean == null) {
            if (isnot == null) address_id = -1;
            else {
                deliveryAddrBean = gson.fromJson(isnot.toString(), DeliveryAddrBean.class);
                address_id = deliveryAddrBean == null ? -1 : deliveryAddrBean.address_id;
            }
            // Recording the address on first parse means the first pre_buy in delivery mode keeps
            // the coupon state instead of resetting it.
            pre_address_id = address_id;//保存 先前的地址
        }

        if (community_point == null) {
            // With no community point entry both ids become -1, which commitOrder rejects in
            // community mode.
            community_address_id = -1;
            community_point_id = -1;
        } else {
            communityAddrBean = gson.fromJson(community_point.toString(), DeliveryAddrBean.class);
            community_point_id = communityAddrBean.community_point_id;
            community_address_id = communityAddrBean.address_id;
        }
        if (stallPick!=null){
            stallAddrBean=gson.fromJson(stallPick.toString(), DeliveryAddrBean.class);
        }

        // Every key other than the first three, including MODE_STALL, falls into the final stall
        // branch.
        if (MODE_DELIVERY.equals(defalutAddrKey)) {
            ll_pick_info.setVisibility(View.GONE);
            ll_community_address_container.setVisibility(View.GONE);
            ll_stall_info.setVisibility(View.GONE);
            // A missing bean or an address_id of -1 shows the "add address" panel; tapping it
            // opens AddAndEditAddressActivity.
            if (deliveryAddrBean == null || deliveryAddrBean.address_id == -1) {
                ll_delivery_blank.setVisibility(View.VISIBLE);
                ll_delivery_info.setVisibility(View.GONE);
            } else {
                ll_delivery_blank.setVisibility(View.GONE);
                ll_delivery_info.setVisibility(View.VISIBLE);
                setDeliveryData();
            }
               primaryTab.setLeftSelect();
               tv_extra_info.setText("");
        } else if (MODE_PICK.equals(defalutAddrKey)) {
            ll_pick_info.setVisibility(View.VISIBLE);
            ll_delivery_blank.setVisibility(View.GONE);
            ll_delivery_info.setVisibility(View.GONE);
            ll_stall_info.setVisibility(View.GONE);
            ll_community_address_container.setVisibility(View.GONE);
            setPickData();
            primaryTab.setCenterSelect();
            tv_extra_info.setText("(自提免运费)");
        } else if (MODE_POINT_PICK.equals(defalutAddrKey)) {
            ll_pick_info.setVisibility(View.GONE);
            ll_delivery_blank.setVisibility(View.GONE);
            ll_delivery_info.setVisibility(View.GONE);
            ll_stall_info.setVisibility(View.GONE);
            ll_community_address_container.setVisibility(View.VISIBLE);
            setCommunityAddressData();
            primaryTab.setRightSelect();
            tv_extra_info.setText("");
        }else{//档口
            ll_pick_info.setVisibility(View.GONE);
            ll_delivery_blank.setVisibility(View.GONE);
            ll_delivery_info.setVisibility(View.GONE);
            ll_community_address_container.setVisibility(View.GONE);
            ll_stall_info.setVisibility(View.VISIBLE);
            setStallAddressData();
            primaryTab.setFourSelect();
            tv_extra_info.setText("");
        }

    }

    private void setDefaultTime() {
        // Only an empty slot is filled, so a time the user picked survives reloads. Delivery and
        // community modes fill submit_time_delivery; all other modes fill submit_time_pick.
        if (MODE_DELIVERY.equals(defalutAddrKey)||MODE_POINT_PICK.equals(defalutAddrKey)){
            if (TextUtils.isEmpty(submit_time_delivery)){
                submit_time_delivery=order.optString("delivery_default_time");
            }
        }else{
            if (TextUtils.isEmpty(submit_time_pick)){
                submit_time_pick=order.optString("delivery_default_time");
            }
        }
    }

    private void setCommunityAddressData() {
        // Listeners are re-bound on each response so they use the latest bean. The map action
        // reads address_dimension as the latitude and address_longitude as the longitude; both
        // must parse as doubles.
        if (communityAddrBean != null) {
            tv_community_point.setText(communityAddrBean.community_address_name);
            tv_community_address.setText(communityAddrBean.community_address);
            // Only non-empty values replace the shown name and phone and the cached trueName and
            // mobPhone, so earlier values stay when the server omits them.
            if (!TextUtils.isEmpty(communityAddrBean.true_name)) {
                tv_receive_name.setText(communityAddrBean.true_name);
                trueName = communityAddrBean.true_name;
            }
            if (!TextUtils.isEmpty(communityAddrBean.mob_phone)) {
                tv_receive_mobile.setText(communityAddrBean.mob_phone);
                mobPhone = communityAddrBean.mob_phone;
            }
            if (!TextUtils.isEmpty(communityAddrBean.distance)) {
                ll_distance.setVisibility(View.VISIBLE);
                tv_distance.setText("距您" + communityAddrBean.distance);
            } else {
                ll_distance.setVisibility(View.GONE);
            }
            //查看地图
            ll_view_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(communityAddrBean.address_dimension)) {
                        MapShowLocationActivity.startMapPage(mContext, Double.parseDouble(communityAddrBean.address_dimension), Double.parseDouble(communityAddrBean.address_longitude), communityAddrBean.community_address_name, communityAddrBean.community_address, communityAddrBean.community_point_reciver_name, communityAddrBean.community_point_reciver_phone);
                    } else {
                        UiUtil.showToast(mContext, "地址经纬度为空");
                    }
                }
            });
            //换地点
            if (communityAddrBean.community_count > 1) {
                ll_community_switch.setVisibility(View.VISIBLE);
                ll_community_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CommunityPointsActivity.class);
                        intent.putExtra("point_id", community_point_id);
                        startActivityForResult(intent, REQUEST_CODE_COMMUNITY_POINT);
                    }
                });
            } else {
                ll_community_switch.setVisibility(View.GONE);
            }
            //修改信息
            ll_receive_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditCommunityPop();
                }
            });

            ll_receive_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditCommunityPop();
                }
            });

        }


    }

    private void showEditCommunityPop() {
        // Opens prefilled with the bean's contact. On confirm, the new contact is stored and the
        // server is asked for the matching address, which then triggers a reload.
        mCommunityEditInfoPopup = new CommunityEditInfoPopup(mContext, communityAddrBean.true_name, communityAddrBean.mob_phone);
        mCommunityEditInfoPopup.setCallback(new CommunityEditInfoPopup.Callback() {
            @Override
            public void onInputConfirm(String name, String phone) {
                trueName = name;
                mobPhone = phone;
                loadCommunityAddressInfo();
            }
        });
        XPopup.get(mContext).asCustom(mCommunityEditInfoPopup).show();
    }

    private void loadCommunityAddressInfo() {
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            return;
        }
        UiUtil.showLoading(mContext);
        // Sends the current point with the new contact. On 200 the returned address and point ids
        // become the overrides that getData prefers; then the page reloads.
        Map<String, String> parames = new HashMap<>();
        parames.put("community_point_id", community_point_id + "");
        parames.put("true_name", trueName);
        parames.put("mob_phone", mobPhone);
        NetUtil.get(mContext, "app/address/get-user-address-by-community", parames).tag(mContext).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String response, Call call, Response httpResponse, boolean fromCache) {
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        community_address_change_id = data.optInt("address_id");
                        community_point_change_id = data.optInt("community_point_id");
                        getData();
                    } else {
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


    private void setStallAddressData(){
        // Fills a field only when it is blank, so text the user typed survives each pre_buy
        // reload.
        if (stallAddrBean!=null){
            tv_stall_name.setText(stallAddrBean.store_name);
            tv_stall_address.setText(stallAddrBean.store_address);
            if (TextUtils.isEmpty(et_name_stall.getText().toString().trim())){
                et_name_stall.setText(stallAddrBean.true_name);
            }
            if (TextUtils.isEmpty(et_mobile_stall.getText().toString().trim())){
                et_mobile_stall.setText(stallAddrBean.mob_phone);
            }
        }
    }

    private void setPickData() {
        // dlyp_count is the number of available stations; the switch row shows only when it is
        // above 1.
        dlyp_count = order.optInt("dlyp_count");//自提数量
        if (dlypAddrBean != null) { //自提点
            tv_pick_point.setText(dlypAddrBean.address);
            // The address is area_info (or nothing when empty) plus dlyp_address and a trailing
            // space; the existing comment explains the span on that space.
            String addressCompelte=(TextUtils.isEmpty(dlypAddrBean.area_info)?"":dlypAddrBean.area_info)+dlypAddrBean.dlyp_address+" ";
            SpannableString addressSpan=new SpannableString(addressCompelte);
            Drawable drawable=ContextCompat.getDrawable(mContext,R.mipmap.arrow_r);
            if (drawable!=null){
                // Bounds give the arrow a 5 dp left inset and an 8 dp by 9 dp size.
                drawable.setBounds(DisplayUtil.dip2px(mContext,5),0,DisplayUtil.dip2px(mContext,13),DisplayUtil.dip2px(mContext,9));
            }
            CenterAlignImageSpan imageSpan=new CenterAlignImageSpan(drawable);
            // The image span covers the trailing space, so the arrow is drawn after the whole address.
            addressSpan.setSpan(imageSpan,addressCompelte.length()-1,addressCompelte.length(), 1);
            tv_pick_address.setText(addressSpan);
            ll_switch.setVisibility(dlyp_count <= 1 ? View.GONE : View.VISIBLE);
            if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                et_name.setText(dlypAddrBean.true_name);
            }
            if (TextUtils.isEmpty(et_mobile.getText().toString().trim())) {
                // The contact phone falls back to tel_phone when mob_phone is empty.
                et_mobile.setText(TextUtils.isEmpty(dlypAddrBean.mob_phone) ? dlypAddrBean.tel_phone : dlypAddrBean.mob_phone);
            }
            //查看地图
            tv_pick_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(dlypAddrBean.address_dimension)) {
                        MapShowLocationActivity.startMapPage(mContext, Double.parseDouble(dlypAddrBean.address_dimension), Double.parseDouble(dlypAddrBean.address_longitude), dlypAddrBean.address, dlypAddrBean.dlyp_address);
                    } else {
                        UiUtil.showToast(mContext, "地址经纬度为空");
                    }
                }
            });
        }
    }

    private void setDeliveryData() {
        // The delivery panel shows area_info and address, and the shop name line appears only when
        // shopname is non-empty. The name line uses mob_phone, falling back to tel_phone.
        if (deliveryAddrBean != null) {
            String address=deliveryAddrBean.area_info+" "+deliveryAddrBean.address;
            tv_delivery_address.setText(address);
            if (CartUtil.isStore(mContext)){
                if (TextUtils.isEmpty(deliveryAddrBean.shopname)){
                    tv_delivery_shop.setVisibility(View.GONE);
                } else {
                    tv_delivery_shop.setVisibility(View.VISIBLE);
                    tv_delivery_shop.setText(deliveryAddrBean.shopname);
                }
            } else {
                if (TextUtils.isEmpty(deliveryAddrBean.shopname)) {
                    tv_delivery_shop.setVisibility(View.GONE);
                    tv_delivery_shop.setText(deliveryAddrBean.mob_phone);
                } else {
                    tv_delivery_shop.setVisibility(View.VISIBLE);
                    tv_delivery_shop.setText(deliveryAddrBean.shopname);
                }
            }
            tv_name.setText(deliveryAddrBean.true_name + "  " + (TextUtils.isEmpty(deliveryAddrBean.mob_phone) ? deliveryAddrBean.tel_phone : deliveryAddrBean.mob_phone));
        }
    }

    //切换tab事件
    private void setDeliveryTypeChange() {
        // Each tab checks how many goods support it. Example with 3 goods of which 2 allow
        // delivery: the delivery tab opens ChangeDeliveryPop. With 0 it only shows a toast and
        // sends no request; with all 3 it switches directly.
        primaryTab.setSelectListener(new PrimaryTab.SelectListener() {
            @Override
            public void onLeftSelect() {//去快递
                if (deliveryEnableNum==0){

                    UiUtil.showToast(mContext,"订单商品仅支持自提");
                }
                else if (deliveryEnableNum < goodsTotalNum) {
                    //有商品不支持选中
                    showChooseDeliveryPop(MODE_DELIVERY);

                } else {
                    doSelectDelivery();
                }
            }

            @Override
            public void onCenterSelect() {//平台自提
                if (platPickEnableNum==0){
                    UiUtil.showToast(mContext,"订单商品不支持自提");
                }
                else if (platPickEnableNum < goodsTotalNum) {
                    showChooseDeliveryPop(MODE_PICK);
                } else {
                    doSelectPlatPick();

                }
            }

            @Override
            public void onRightSelect() {//小区自提
                if (pointPickEnableNum==0){
                    UiUtil.showToast(mContext,"订单商品仅支持自提");
                }
                else if (pointPickEnableNum < goodsTotalNum) {
                    showChooseDeliveryPop(MODE_POINT_PICK);
                } else {
                    doSelectPointPick();
                }
            }

            @Override
            public void onFourSelect() {//档口
                if (stallPickEnableNum==0){
                    UiUtil.showToast(mContext,"订单商品仅支持自提");
                }
                else if (stallPickEnableNum < goodsTotalNum) {
                    showChooseDeliveryPop(MODE_STALL);
                } else {
                    doStallPointPick();
                }
            }
        });
    }

    private void doSelectDelivery() {
        // Empty discount ids stop the previous mode's choices from being sent; setDiscount then
        // refills them from the new response.
        mFullId = "";
        mPacketId = "";
        defalutAddrKey = MODE_DELIVERY;
        ll_stall_tips.setVisibility(View.GONE);
        getData();
    }

    private void doSelectPlatPick() {
        mFullId = "";
        mPacketId = "";
        defalutAddrKey=MODE_PICK;
        ll_stall_tips.setVisibility(View.GONE);
        getData();
    }

    private void doSelectPointPick() {
        // Coordinates matter for community points. Known coordinates are reused. Otherwise, with
        // permission, startLocation runs and its callback performs the request; without permission
        // the request goes out with 0.0.
        mFullId = "";
        mPacketId = "";
        defalutAddrKey=MODE_POINT_PICK;
        ll_stall_tips.setVisibility(View.GONE);
        if (lat>0&&lng>0){
            getData();
        } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED) { //有定位权限时先定位再请求数据
            startLocation(); //获取当前用户地址
        }else{
            getData();
        }
    }


    private void doStallPointPick() {
        // Discount ids are left as they are, because getData and doConfirmOrder send -1 in stall
        // mode anyway.
        defalutAddrKey=MODE_STALL;
        setStallStyle();
        getData();
    }

    private void showChooseDeliveryPop(String targetMode) {
        // The popup reports the mode the user accepts. Choosing the current mode does nothing; any
        // other mode clears the discount ids and runs the matching switch method.
        ChangeDeliveryPop pop = new ChangeDeliveryPop(mContext, targetMode);
        pop.setSelectListener(new ChangeDeliveryPop.ChooseMethodListener() {
            @Override
            public void onSelect(String mode) {
                if (defalutAddrKey.equals(mode)) return;
                mFullId = "";
                mPacketId = "";
                if (MODE_PICK.equals(mode)) {
                    doSelectPlatPick();
                }else if(MODE_DELIVERY.equals(mode)){
                    doSelectDelivery();
                }else if (MODE_STALL.equals(mode)){
                    doStallPointPick();
                }else if (MODE_POINT_PICK.equals(mode)) {
                    doSelectPointPick();
                }
            }
        });
        XPopup.get(mContext).asCustom(pop).show();
    }


    private void setDiscount(final Discount disc) {
        // Rebuilds mDiscountState from discount_list. The recommended reduction and packet are
        // found by comparing info's numeric ids, as strings, with the list entries. recommend_use
        // then preselects one: 1 chooses the packet, 2 chooses the reduction, and anything else
        // chooses neither. Each enable flag follows from whether info carries a positive id.
        if (disc.info != null) {
            mDiscountState = new Discount.DiscountState();
            mDiscountState.info = disc.info;
            mDiscountState.red_packet_label = disc.info.red_packet_label;
            mDiscountState.full_reduction_label = disc.info.full_reduction_label;
            redpacket_tv.setText(disc.info.red_packet_label);
            text_discounts_hint.setText(disc.info.full_reduction_label);
            text_discounts_limit.setText(disc.info.full_reduction_hint);
            if (disc.full_reduction != null && disc.full_reduction.size() > 0) {
                for (int i = 0; i < disc.full_reduction.size(); i++) {
                    if (TextUtils.equals(String.valueOf(disc.info.activity_full_reduction_rule_id), disc.full_reduction.get(i).activity_full_reduction_rule_id)) {//有推荐满减
                        mDiscountState.recommenReduction = disc.full_reduction.get(i);
                        break;
                    }
                }
            }
            if (disc.rpacket_list != null && disc.rpacket_list.size() > 0) {
                for (int i = 0; i < disc.rpacket_list.size(); i++) {
                    if (TextUtils.equals(String.valueOf(disc.info.rpacket_id), disc.rpacket_list.get(i).rpacket_id)) {
                        mDiscountState.recommendPacket = disc.rpacket_list.get(i);
                        break;
                    }
                }
            }

            // Example: recommend_use 1, info.rpacket_id 12 and rule id 0 give packet "12" checked,
            // mPacketId "12", mFullId "-1", promotionEnable false and mProType 1.
            if (1 == disc.info.recommend_use) {//推荐使用红包
                mDiscountState.hasRecommend = true;
                mDiscountState.currentPacket = mDiscountState.recommendPacket;
                if (mDiscountState.currentPacket != null) {
                    mDiscountState.currentPacket.check = true;
                    mPacketId = mDiscountState.currentPacket.rpacket_id;
                }
                mDiscountState.rptEnable = true;
                if (mDiscountState.info.activity_full_reduction_rule_id > 0) {
                    mDiscountState.promotionEnable = true;
                } else {
                    mDiscountState.promotionEnable = false;
                }

                mFullId = "-1";
                mDiscountState.mProType = 1;
            } else if (2 == disc.info.recommend_use) {//推荐使用满减
                mDiscountState.hasRecommend = true;
                mDiscountState.currentReduction = mDiscountState.recommenReduction;
                if (mDiscountState.currentReduction != null) {
                    mDiscountState.currentReduction.check = true;
                    mFullId = mDiscountState.currentReduction.activity_full_reduction_rule_id;
                }
                mDiscountState.promotionEnable = true;
                if (mDiscountState.info.rpacket_id > 0) {
                    mDiscountState.rptEnable = true;
                } else {
                    mDiscountState.rptEnable = false;
                }
                mPacketId = "-1";
                mDiscountState.mProType = 2;
            } else {
                //两个都不推荐
                mDiscountState.hasRecommend = false;

                if (mDiscountState.info.rpacket_id > 0) {
                    mDiscountState.rptEnable = true;
                } else {
                    mDiscountState.rptEnable = false;
                }
                if (mDiscountState.info.activity_full_reduction_rule_id > 0) {
                    mDiscountState.promotionEnable = true;
                } else {
                    mDiscountState.promotionEnable = false;
                }
                mDiscountState.mProType = 0;

            }
        }
        // The packet row opens SelectPacketActivity with the list and the current id.
        // onActivityResult handles a packet choice under REQUEST_CODE_RED_PACKET.
        if (disc.rpacket_list != null && disc.rpacket_list.size() > 0) {
            mDiscountState.mHasPacket = true;
            redpacket_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectPacketActivity.startActivity(ConfirmOrderActivity.this, disc.rpacket_list, disc.info.rpacket_id);
                }
            });
        } else {
            mDiscountState.mHasPacket = false;
        }

        // The reduction row is visible only when the response lists reductions; its choice returns
        // under REQUEST_CODE_PROMOTION.
        if (disc.full_reduction != null && disc.full_reduction.size() > 0) {
            linear_pro_container.setVisibility(View.VISIBLE);
            mDiscountState.mHasPromotion = true;
            ll_discount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SelectPromotionActivity.startActivity(ConfirmOrderActivity.this, disc.full_reduction, disc.info.activity_full_reduction_rule_id);

                }
            });

        } else {
            linear_pro_container.setVisibility(View.GONE);
            mDiscountState.mHasPromotion = false;
        }


        ll_discounts_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the reduction. When it is active, both discounts are switched off with
                // -1. Otherwise every packet is unchecked, the recommended reduction is applied
                // and no packet is sent. Labels are redrawn before pre_buy runs again.
                if (!mDiscountState.promotionEnable) return;
                if (mDiscountState.mProType == 2) {
                    mDiscountState.mProType = 0;
                    mFullId = "-1";
                    mPacketId = "-1";
                    if (mDiscount.full_reduction != null && mDiscount.full_reduction.size() > 0) {
                        for (int i = 0; i < mDiscount.full_reduction.size(); i++) {
                            mDiscount.full_reduction.get(i).check = false;
                        }
                    }
                } else {
                    if (mDiscount.rpacket_list != null && mDiscount.rpacket_list.size() > 0) {
                        for (int i = 0; i < mDiscount.rpacket_list.size(); i++) {
                            mDiscount.rpacket_list.get(i).check = false;
                        }
                    }
                    mDiscountState.mProType = 2;
                    mDiscountState.currentReduction = mDiscountState.recommenReduction;
                    if (mDiscountState.currentReduction != null) {
                        mFullId = mDiscountState.currentReduction.activity_full_reduction_rule_id;
                        mDiscountState.currentReduction.check = true;
                    }
                    mPacketId = "-1";
                }
                setDiscountContext(mDiscountState);
                getData();

            }
        });

        ll_redpacket_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the reduction toggle. An active packet is switched off along with the
                // reduction; otherwise all reductions are unchecked and the recommended packet
                // becomes current, with mFullId "-1".
                if (!mDiscountState.rptEnable) return;
                if (mDiscountState.mProType == 1) {
                    mDiscountState.mProType = 0;
                    mFullId = "-1";
                    mPacketId = "-1";
                    if (mDiscount.rpacket_list != null && mDiscount.rpacket_list.size() > 0) {
                        for (int i = 0; i < mDiscount.rpacket_list.size(); i++) {
                            mDiscount.rpacket_list.get(i).check = false;
                        }
                    }
                } else {

                    if (mDiscount.full_reduction != null && mDiscount.full_reduction.size() > 0) {
                        for (int i = 0; i < mDiscount.full_reduction.size(); i++) {
                            mDiscount.full_reduction.get(i).check = false;
                        }
                    }

                    mDiscountState.mProType = 1;
                    mDiscountState.currentPacket = mDiscountState.recommendPacket;
                    mFullId = "-1";
                    if (mDiscountState.currentPacket != null) {
                        mPacketId = mDiscountState.currentPacket.rpacket_id;
                        mDiscountState.currentPacket.check = true;
                    }
                }
                setDiscountContext(mDiscountState);
                getData();

            }
        });

        setDiscountContext(mDiscountState);
    }

    private void setDiscountContext(Discount.DiscountState mDiscountState) {
        // Draws the two discount rows from mProType. The active option gets cart_check, an enabled
        // one cart_check_m and a disabled one shixiao. Labels come from the current entry, falling
        // back to info's labels.
        switch (mDiscountState.mProType) {
            case 0://未选
                // With a recommendation, both rows stay selectable in state 0. Without one, each
                // row is enabled only when info carries a positive id.
                if (mDiscountState.hasRecommend) {
                    iv_discounts_check.setImageResource(R.mipmap.cart_check_m);
                    iamge_redpacket_check.setImageResource(R.mipmap.cart_check_m);
                    redpacket_tv.setTextColor(getResources().getColor(R.color.colorFontDark));
                    text_discounts_hint.setTextColor(getResources().getColor(R.color.colorFontDark));
                } else {
                    if (mDiscountState.info.activity_full_reduction_rule_id > 0) {
                        iv_discounts_check.setImageResource(R.mipmap.cart_check_m);
                        text_discounts_hint.setTextColor(getResources().getColor(R.color.colorFontDark));
                    } else {
                        iv_discounts_check.setImageResource(R.mipmap.shixiao);
                        text_discounts_hint.setTextColor(getResources().getColor(R.color.light_gray));
                    }
                    if (mDiscountState.info.rpacket_id > 0) {
                        iamge_redpacket_check.setImageResource(R.mipmap.cart_check_m);
                        redpacket_tv.setTextColor(getResources().getColor(R.color.colorFontDark));
                    } else {
                        iamge_redpacket_check.setImageResource(R.mipmap.shixiao);
                        redpacket_tv.setTextColor(getResources().getColor(R.color.light_gray));
                    }
                }


                if (mDiscountState.currentPacket != null) {
                    redpacket_tv.setText(mDiscountState.currentPacket.red_packet_label);
                } else {
                    redpacket_tv.setText(mDiscountState.red_packet_label);
                }
                tv_discount_amount.setText("");
                if (mDiscountState.currentReduction != null) {
                    text_discounts_hint.setText(mDiscountState.currentReduction.full_reduction_label);
                } else {
                    text_discounts_hint.setText(mDiscountState.full_reduction_label);
                }

                break;
            case 1://红包
                if (mDiscountState.promotionEnable) {
                    text_discounts_hint.setTextColor(getResources().getColor(R.color.colorFontDark));
                    iv_discounts_check.setImageResource(R.mipmap.cart_check_m);
                } else {
                    iv_discounts_check.setImageResource(R.mipmap.shixiao);
                    text_discounts_hint.setTextColor(getResources().getColor(R.color.light_gray));
                }

                iamge_redpacket_check.setImageResource(R.mipmap.cart_check);
                if (mDiscountState.currentPacket != null) {
                    // Coupon type "2" shows a rate and an amount. Example: redpacket_discount_str
                    // "8.5" and rpacket_price "3" give "8.5折券（-¥3）". Other types show only "-¥3".
                    if ("2".equals(mDiscountState.currentPacket.activity_coupon_type)) {
                        redpacket_tv.setText(mDiscountState.currentPacket.redpacket_discount_str + "折券（-¥" + mDiscountState.currentPacket.rpacket_price + "）");
                    } else {
                        redpacket_tv.setText("-¥" + mDiscountState.currentPacket.rpacket_price);
                    }
                }
                redpacket_tv.setTextColor(getResources().getColor(R.color.colorRed));

                if (mDiscountState.currentReduction != null) {
                    text_discounts_hint.setText(mDiscountState.currentReduction.full_reduction_label);
                    tv_discount_amount.setText("");
                } else {
                    text_discounts_hint.setText(mDiscountState.full_reduction_label);
                }

                break;
            case 2://满减
                iv_discounts_check.setImageResource(R.mipmap.cart_check);
                if (mDiscountState.rptEnable) {
                    iamge_redpacket_check.setImageResource(R.mipmap.cart_check_m);
                    redpacket_tv.setTextColor(getResources().getColor(R.color.colorFontDark));
                } else {
                    iamge_redpacket_check.setImageResource(R.mipmap.shixiao);
                    redpacket_tv.setTextColor(getResources().getColor(R.color.light_gray));
                }


                if (mDiscountState.currentReduction != null) {
                    text_discounts_hint.setText(mDiscountState.currentReduction.full_reduction_label);
                    tv_discount_amount.setText("-¥" + mDiscountState.currentReduction.reduction_amount);
                }
                if (mDiscountState.currentPacket != null) {
                    redpacket_tv.setText(mDiscountState.currentPacket.red_packet_label);
                } else {
                    redpacket_tv.setText(mDiscountState.red_packet_label);
                }

                break;
        }
    }

    private void setPayment() {
        // Rebuilds one row per method and keeps paymentCheck across reloads, so the previous
        // choice is restored by index. This works only while the server returns the methods in the
        // same order.
        payment_list = order.optJSONArray("payment_list");
        payment_container_ll.removeAllViews();
        if (paymentCheck == null) paymentCheck = new ArrayList<>();
        if (payment_list != null) {
            for (int i = 0; i < payment_list.length(); i++) {
                final JSONObject object = payment_list.optJSONObject(i);
                View view = View.inflate(mContext, R.layout.paytype_item_layout, null);
                LinearLayout ll = view.findViewById(R.id.paytype_ll);
                TextView nameTv = view.findViewById(R.id.paytype_name_tv);
                ImageView iv_tip = view.findViewById(R.id.iv_tip);
                ImageView payImage = view.findViewById(R.id.paytype_iv);
                ImageView payCheck = view.findViewById(R.id.paytype_check_iv);
                if (paymentCheck.size() < payment_list.length()) {
                    paymentCheck.add(false);
                }
                paymentCheck.add(false);

                String pay_code = object.optString("pay_code");

                if ("offline".equals(pay_code)) {
                    payImage.setImageResource(R.mipmap.huodao);
                } else if ("wxpay".equals(pay_code)) {
                    payImage.setImageResource(R.mipmap.weixin);
                } else if ("alipay".equals(pay_code)) {
                    payImage.setImageResource(R.mipmap.zhifubao);
                } else if ("un_alipay".equals(pay_code)) {
                    payImage.setImageResource(R.mipmap.zhifubao);
                } else if ("un_wxpay".equals(pay_code)) {
                    payImage.setImageResource(R.mipmap.weixin);
                } else if ("yee_wxpay".equals(pay_code)) {
                    payImage.setImageResource(R.mipmap.weixin);
                } else if ("yee_alipay".equals(pay_code)) {
                    payImage.setImageResource(R.mipmap.zhifubao);
                } else if ("icbc_wxpay".equals(pay_code)) {
                    payImage.setImageResource(R.mipmap.weixin);
                } else if ("icbc_ali".equals(pay_code)) {
                    payImage.setImageResource(R.mipmap.zhifubao);

                }
                nameTv.setText(object.optString("name"));
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's tag is its index, which is also its child index in
                        // payment_container_ll because removeAllViews ran before the rows were
                        // added in order.
                        int index = (int) v.getTag();
                        paymentType = index;

                        boolean selected = paymentCheck.get(index);
                        //                  更新当前的选择标记状态
                        View rowView = payment_container_ll.getChildAt(index);
                        TextView nameTv = rowView.findViewById(R.id.paytype_name_tv);
                        ImageView iv = rowView.findViewById(R.id.paytype_check_iv);
                        // 找到之前选中的支付方式 把它改变过来
                        if (selected) {
                            paymentCheck.set(index, false);
                            nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorFontGray));
                            iv.setImageResource(R.mipmap.choice_m);
                        } else {
                            // Selecting a new row first clears and restyles the one selected
                            // before, so one flag at most stays true.
                            int oldPos = paymentCheck.indexOf(true);
                            if (oldPos != -1) {
                                paymentCheck.set(oldPos, false);//恢复到未选中状态
                                View oldView = payment_container_ll.getChildAt(oldPos);
                                TextView oldName = oldView.findViewById(R.id.paytype_name_tv);
                                ImageView oldCheck = oldView.findViewById(R.id.paytype_check_iv);
                                oldName.setTextColor(ContextCompat.getColor(mContext, R.color.colorFontGray));
                                oldCheck.setImageResource(R.mipmap.choice_m);
                            }
                            iv.setImageResource(R.mipmap.choice_h);
                            nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                            paymentCheck.set(index, true);
                        }
                        // With no method selected, gold coins cannot be used, so the switch is
                        // turned off.
                        if (!paymentCheck.contains(true)) { //如果没有任何支付方式   禁止使用金币支付
                            if (balance_switch.isChecked()) { //当金币支付是打开的时候需要关闭
                                balance_switch.setChecked(false);
                            }
                        }
                    }

                });
                payment_container_ll.addView(view);

                // Rows with open 0 stay in the container, which keeps the indices aligned, but
                // they are hidden and unselected.
                if (object.optInt("open") == 0) { //只有支付方式开启的时候才显示
                    view.setVisibility(View.GONE);
                    paymentCheck.set(i, false);
                }
            }

            //根据记录判断上一次选中的支付方式
            int pos = paymentCheck.indexOf(true);
            // Restores the highlight of the row remembered from before the reload.
            if (pos != -1) { //恢复上次选中的支付方式
                View selectedRow = payment_container_ll.getChildAt(pos);
                //                    更新UI
                TextView nameTv = selectedRow.findViewById(R.id.paytype_name_tv);
                ImageView tagIV = selectedRow.findViewById(R.id.paytype_check_iv);
                tagIV.setImageResource(R.mipmap.choice_h);
                nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                JSONObject selectedMethod = payment_list.optJSONObject(pos);
                String payCode = selectedMethod.optString("pay_code");

            }
        }

    }

    //如果金币支付为0，并告诉用户不可使用
    //如果没有设置支付密码，请先设置支付密码
    private void setGoldCoinPay() {

        // Stall orders cannot use gold coins; commitOrder also ignores the switch in stall mode.
        if (MODE_STALL.equals(defalutAddrKey)){
            ll_gold_container.setVisibility(View.GONE);
            return;
        }


        ll_gold_container.setVisibility(View.VISIBLE);

        //member_paypwd  是否有支付密码
        predeposit = order.optJSONObject("predeposit");
        boolean hasPayPwd = predeposit.optBoolean("member_paypwd");

        if (hasPayPwd) {
            balance_switch.setVisibility(View.VISIBLE);
            // Example: predeposit "12.50" gives "(可抵¥12.50)". The span runs from 3 to length - 1,
            // so "¥12.50" is coloured and the brackets are not. A balance of 0 shows "(暂无可用)".
            double balance = Double.parseDouble(predeposit.optString("predeposit", "0.00"));
            if (balance == 0) {
                balance_tv.setText("(暂无可用)");
            } else {
                String mes = "(可抵¥" + predeposit.optString("predeposit") + ")";
                SpannableStringBuilder span = new SpannableStringBuilder(mes);
                int start = 3;
                int end = mes.length() - 1;
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                balance_tv.setText(span);
            }
        } else {
            balance_tv.setText("请先设置支付密码金币支付");
            balance_switch.setVisibility(View.GONE);
        }

        // The click arrives after the switch has toggled, so isChecked is the new state. A zero
        // balance, or no payment method chosen, forces the switch back off.
        balance_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double predosit = Double.parseDouble(predeposit.optString("predeposit", "0.00"));
                if (predosit == 0) {//金币等于零
                    balance_switch.setChecked(false);
                    UiUtil.showToast(mContext, "金币为0，不能使用");
                } else {//选择金币支付
                    if (balance_switch.isChecked()) {
                        if (!paymentCheck.contains(true)) {//选择金币支付之前，必须选中一种支付方式
                            balance_switch.setChecked(false);
                            UiUtil.showToast(mContext, "请先选择一种支付方式");
                        } else {
                            UiUtil.showToast(mContext, "您选择了金币支付");
                        }
                    } else {//取消了金币支付
                        UiUtil.showToast(mContext, "您放弃了金币支付");
                    }
                }
            }
        });
    }

    private void setDiscountAndRedPocket() {
        // Stall mode hides both discount rows and sends -1 for them.
        if (MODE_STALL.equals(defalutAddrKey)) {
            rpt_ll.setVisibility(View.GONE);
            linear_pro_container.setVisibility(View.GONE);
            return;
        }
        rpt_ll.setVisibility(View.VISIBLE);
        // setDiscount only runs when discount_list is present, so the rows keep their earlier
        // bindings when it is absent.
        if (order.has("discount_list")) {
            mDiscount = new Gson().fromJson(order.optJSONObject("discount_list").toString(), Discount.class);

            setDiscount(mDiscount);
        }
    }

    @BindView(R.id.ll_ship_coupon_sell_module)
    LinearLayout ll_ship_coupon_sell_module;
    @BindView(R.id.tv_amounts)
    TextView tv_ship_coupon_amounts;
    @BindView(R.id.tv_count)
    TextView tv_ship_coupon_count;
    @BindView(R.id.tv_sell_times)
    TextView tv_sell_times;
    @BindView(R.id.tv_expire)
    TextView tv_expire;
    @BindView(R.id.tv_cur_price)
    TextView tv_cur_price;
    @BindView(R.id.tv_origin_price)
    TextView tv_origin_price;
    @BindView(R.id.tv_buy)
    TextView tv_buy;

    private void setShipCouponModule() {

        // The coupon offer appears only in delivery mode. The offer is parsed from the
        // buy_shipping_coupon_notice string, and a missing or empty value gives a null bean and
        // hides the module.
        if (MODE_POINT_PICK.equals(defalutAddrKey)||MODE_PICK.equals(defalutAddrKey) || MODE_STALL.equals(defalutAddrKey)) {
            ll_ship_coupon_sell_module.setVisibility(View.GONE);
            return;
        }

        mShipCouponSellBean = new Gson().fromJson(order.optString("buy_shipping_coupon_notice"), ShipCouponSellBean.class);
        if (mShipCouponSellBean != null) {
            ll_ship_coupon_sell_module.setVisibility(View.VISIBLE);
            tv_ship_coupon_amounts.setText(SpannableUtil.getSizeSpan("¥" + mShipCouponSellBean.coupon_price, 0, 1,11));
            tv_ship_coupon_count.setText(String.format("x%s张", mShipCouponSellBean.coupon_num));
            // A per_limit_num of 0 means no purchase limit is shown.
            if (mShipCouponSellBean.per_limit_num == 0) {
                tv_sell_times.setVisibility(View.GONE);
            } else {
                tv_sell_times.setVisibility(View.VISIBLE);
                tv_sell_times.setText(String.format("限购%s次", mShipCouponSellBean.per_limit_num));
            }
            if (mShipCouponSellBean.is_color_tips == 1) {
                tv_expire.setTextColor(Color.parseColor("#FF0101"));
            } else {
                tv_expire.setTextColor(ContextCompat.getColor(mContext, R.color.black_66));
            }
            tv_expire.setText(String.format("购买后有效期至%s", mShipCouponSellBean.expire_date));

            tv_cur_price.setText(SpannableUtil.getSizeSpan("¥" + mShipCouponSellBean.sell_price, 0, 1, 15));
            tv_origin_price.setText(String.format("¥%s", mShipCouponSellBean.coupon_template_price));
            // The original price is drawn struck through.
            tv_origin_price.getPaint().setAntiAlias(true);
            tv_origin_price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackUtil.buyCouponClickEvent(mContext, tv_title.getText().toString().trim());
                    // payWhat 2 routes the popup's choice to loadPayParams instead of order
                    // payment; the empty pay_sn is not used on that path.
                    payWhat = 2;
                    showPayWindow("");
                }
            });

        } else {
            ll_ship_coupon_sell_module.setVisibility(View.GONE);
        }
    }


    @BindView(R.id.tv_community_rule)
    TextView tv_community_rule;

    @BindView(R.id.ll_community_rule)
    LinearLayout ll_community_rule;
    @BindView(R.id.ll_discount)
    LinearLayout ll_discount;

    @BindView(R.id.ll_delivery_rule)
    LinearLayout ll_delivery_rule;
    @BindView(R.id.ll_stall_tips)
    LinearLayout ll_stall_tips;
    @BindView(R.id.tv_type_tips)
    TextView tv_type_tips;



    private JSONArray store_goods_list;

    private void setGoodsInfo() {
        community_shipping_notice = order.optString("community_shipping_notice");
        if (MODE_POINT_PICK.equals(defalutAddrKey)) {
            ll_community_rule.setVisibility(View.VISIBLE);
            tv_community_rule.setText(community_shipping_notice);
        } else {
            ll_community_rule.setVisibility(View.GONE);
        }

        shipping_rule_url = order.optString("shipping_rule_url");
        // A new adapter is built on each response, carrying the mode and the time slot. The pick
        // slot is passed only in pick mode and the delivery slot in every other mode.
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<ConfirmOrderItemBean>>() {
        }.getType();
        store_goods_list = order.optJSONArray("store_goods_list");
        String goods = store_goods_list.toString();
        mList = gson.fromJson(goods, type);

        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConfirmOrderFirstAdapter(defalutAddrKey,MODE_PICK.equals(defalutAddrKey)?submit_time_pick:submit_time_delivery);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, int position) {
                if (view.getId() == R.id.tv_mark) {
                    // The remark exists only as the text of the item view; parseJsonArray reads it
                    // back from there at submit time.
                    editTextPopup = new EditTextPopup(mContext, ((TextView) view).getText().toString().trim(), 50);
                    editTextPopup.setCallback(new EditTextPopup.Callback() {
                        @Override
                        public void onPushComment(String content) {
                            ((TextView) view).setText(content);
                        }
                    });
                    XPopup.get(mContext).asCustom(editTextPopup).autoOpenSoftInput(true).show();
                }
            }
        });
        adapter.setListener(new ConfirmOrderFirstAdapter.OnSubmitTimeGetListener() {
            @Override
            public void onGetSubmitTime(String key, String time) {
                // A time picked in a group is stored in the slot its mode uses, and the page
                // reloads with it.
                if (MODE_DELIVERY.equals(key) || MODE_POINT_PICK.equals((key))) {
                    submit_time_delivery = time;
                } else if (MODE_PICK.equals(key)) {
                    submit_time_pick = time;
                }
                getData();
            }

            @Override
            public void navShipRule() {
                Intent intent = NetUtil.getIntentWithUrl(mContext, shipping_rule_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }


            @Override
            public void onSwitchShipCoupon(ConfirmOrderItemBean bean, int position) {
                // payWhat 2 and mChoosePos mark which group's coupon is being switched; the result
                // comes back under REQUEST_CODE_SHIP_COUPONS.
                payWhat = 2;
                mChoosePos = position;
                Intent intent = new Intent(mContext, SelectShipCouponActivity.class);
                intent.putParcelableArrayListExtra("list", bean.shipping_coupon_list);
                startActivityForResult(intent, REQUEST_CODE_SHIP_COUPONS);
            }
        });
        rv_goods.setAdapter(adapter);
        adapter.setNewData(mList);
        setPerDeliveryGoodsNum();
    }

    //每个商品的配送方式
    private void setPerDeliveryGoodsNum() {
        // Counts goods, not groups. Example: one shop with 3 goods where 2 have is_logistics 1
        // gives goodsTotalNum 3 and deliveryEnableNum 2. A single item can count toward several
        // modes.
        deliveryEnableNum=0;
        platPickEnableNum=0;
        pointPickEnableNum=0;
        stallPickEnableNum=0;
        goodsTotalNum=0;
        for (ConfirmOrderItemBean first : mList){
            for (ConfirmOrderItemBean.ShopBean second:first.list){
                goodsTotalNum=goodsTotalNum+second.goods_list.size();
                for (ConfirmOrderItemBean.ShopBean.GoodsListBean item : second.goods_list) {
                    if (item.is_logistics == 1) {//快递
                        deliveryEnableNum++;
                    }
                    if (item.is_dlyp == 1) { //点自提
                        platPickEnableNum++;
                    }
                    if (item.is_community == 1) { //小区自提
                        pointPickEnableNum++;
                    }
                    if (item.is_store_dlyp==1){ //档口自提
                        stallPickEnableNum++;
                    }
                }
            }
        }
    }

    private void initView() {
        // Prepares the switch, title and menu widgets. Tapping outside the blur menu moves the
        // menu/fork toggle on.
        balance_switch.setThumbResource(R.drawable.switch_thumb);
        balance_switch.setTrackResource(R.drawable.switch_track);
        tv_title.setText("确认订单");
        tv_menu.setVisibility(View.GONE);
        menuForkView.setVisibility(View.VISIBLE);
        menuBlurView.setOnMenuOutsideClickDismissListener(new MenuBlurView.OnMenuOutsideClickDismissListener() {
            @Override
            public void onDismiss() {
                menuForkView.goToNext();
            }
        });
    }

    @OnClick({R.id.ll_right, R.id.ll_delivery_info, R.id.balance_tv, R.id.ll_delivery_blank, R.id.ll_switch, R.id.confirm_order_tv, R.id.iv_back, R.id.tv_reload})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.confirm_order_tv:
                // Submission starts here. Everything else on this switch only navigates or
                // reloads.
                commitOrder();
                break;
            case R.id.balance_tv:

                setGoldPayPwd();
                break;
            case R.id.ll_right:
                navPageIndex();
                break;
            case R.id.ll_delivery_info:
                startSelectDeliveryAddressPage();
                break;
            case R.id.ll_delivery_blank:
                startAddEditAddrPage();
                break;
            case R.id.ll_switch:
                startPickStationPage();
                break;
            case R.id.tv_reload:
                getData();
                break;
            default:
                break;
        }
    }

    private void setGoldPayPwd() {
        // Acts only while the row shows the no-password text. The password page returns under
        // request 2000, and onActivityResult reloads on result 1000.
        if (TextUtils.equals(balance_tv.getText(), "请先设置支付密码金币支付")) {
            String[] mItemsTitle = {"取消", "确认"};
            View.OnClickListener[] listener = {
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ChangePayPasswordActivity.class);
                            startActivityForResult(intent, 2000);
                        }
                    }
            };
            int[] mColor = {1, 1};
            UiUtil.showButtonMessage(mContext, "提示", "是否前往设置金币支付密码？", null, mColor, mItemsTitle, listener);
        }
    }

    private void commitOrder() {
        // Checks run in a fixed order and each failure returns with a prompt: address or point per
        // mode, then contact, then time slot, then payment method, then the ship coupon hint. Only
        // then does it branch to password entry, the offline confirmation, or direct submission.
        if (order == null) return;

        if ((MODE_DELIVERY.equals(defalutAddrKey)) && address_id == -1) {
            UiUtil.showToast(this, "请选择收货地址");
            scrollView.smoothScrollTo(0, 0);
            return;
        }

        if (MODE_POINT_PICK.equals(defalutAddrKey)) {
            if (community_point_id <= 0) {
                UiUtil.showToast(this, "请选择自提站点");
                scrollView.smoothScrollTo(0, 0);
                return;
            }
            if (tv_receive_name.getText().toString().trim().length() == 0) {
                UiUtil.showToast(this, "请填写提货人姓名");
                scrollView.smoothScrollTo(0, 0);
                return;
            }
            if (tv_receive_mobile.getText().toString().trim().length() == 0) {
                UiUtil.showToast(this, "请填写手机号");
                scrollView.smoothScrollTo(0, 0);
                return;
            }

            // A valid point alone is not enough; community orders also need community_address_id,
            // which the response or the edit popup provides.
            if (community_address_id <= 0) {
                UiUtil.showToast(this, "自提站点地址有误，请重新进入页面");
                scrollView.smoothScrollTo(0, 0);
                return;
            }
        }

        if (MODE_PICK.equals(defalutAddrKey)) {
            if (dlyp_id <= 0) {
                UiUtil.showToast(this, "请选择自提地址");
                scrollView.smoothScrollTo(0, 0);
                return;
            }
            if (et_name.getText().toString().trim().length() == 0) {
                UiUtil.showToast(this, "请填写提货人姓名");
                scrollView.smoothScrollTo(0, 0);
                return;
            }

            if (et_mobile.getText().toString().trim().length() == 0) {
                UiUtil.showToast(this, "请填写手机号");
                scrollView.smoothScrollTo(0, 0);
                return;
            }
        }
        //档口自提不需要填写收货地址
        if (MODE_STALL.equals(defalutAddrKey)) {
            if (et_name_stall.getText().toString().trim().length() == 0) {
                UiUtil.showToast(this, "请填写提货人姓名");
                scrollView.smoothScrollTo(0, 0);
                return;
            }
            if (et_mobile_stall.getText().toString().trim().length() == 0) {
                UiUtil.showToast(this, "请填写手机号");
                scrollView.smoothScrollTo(0, 0);
                return;
            }
        }
        //需要确保每次向后台传递配送时间
        if ((MODE_DELIVERY.equals(defalutAddrKey) || MODE_POINT_PICK.equals(defalutAddrKey)) && TextUtils.isEmpty(submit_time_delivery)) {
            // Delivery and community orders share submit_time_delivery, pick orders need
            // submit_time_pick, and stall orders use the same pick slot that setDefaultTime filled
            // from the response.
            UiUtil.showToast(mContext, MODE_DELIVERY.equals(defalutAddrKey) ? "请选择配送时间" : "请选择站点自提配送时间");
            return;
        }

        if (MODE_PICK.equals(defalutAddrKey) && TextUtils.isEmpty(submit_time_pick)) {
            UiUtil.showToast(mContext, "请选择自提时间");
            return;
        }

        if (MODE_STALL.equals(defalutAddrKey) && TextUtils.isEmpty(submit_time_pick)) {
            UiUtil.showToast(mContext, "档口自提时间有误，请稍候重试");
            return;
        }

        // A payment method must be picked even if gold coins will be used.
        if (!paymentCheck.contains(true)) {
            UiUtil.showToast(this, "请选择付款方式");
            scrollView.smoothScrollTo(0, 0);
            return;
        }

        // When a delivery group has coupons but none is chosen, the user is asked first;
        // continuing re-runs the same branch as below.
        if (MODE_DELIVERY.equals(defalutAddrKey)) {
            int index = hasNotUseShipCoupon(); //校验运费券
            if (index != MAX_UNABLE) {
                showUseCouponTipDialog(index);
                return;
            }
        }

        //当开启金币支付模式的时候  必须弹出输入密码的软键盘
        if (balance_switch.isChecked()&&!MODE_STALL.equals(defalutAddrKey)) {//是否输入支付密码
            showInputPasswordWindow();
        } else {
            // Offline payment with goods listed by isOffline shows the confirmation overlay first;
            // otherwise the order goes out at once.
            paramz.clear();
            if (isPayWayCheck("offline") && isOffline() > 0) {
                showConfirmAlertDialog();
            } else confirmOrder();
        }
    }

    private void showUseCouponTipDialog(final int scrollY) {
        // "继续提交" repeats commitOrder's final branch and skips the checks already passed. "去使用"
        // scrolls to the group returned by hasNotUseShipCoupon.
        View.OnClickListener btn_left = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (balance_switch.isChecked()&&!MODE_STALL.equals(defalutAddrKey)) {//是否输入支付密码
                    showInputPasswordWindow();
                } else {
                    paramz.clear();
                    if (isPayWayCheck("offline") && isOffline() > 0) {
                        showConfirmAlertDialog();
                    } else confirmOrder();
                }
            }
        };

        View.OnClickListener btn_right = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, scrollY);
            }
        };

        String[] items = {"继续提交", "去使用"};
        View.OnClickListener[] listeners = {btn_left, btn_right};

        UiUtil.showButtonMessage(mContext, "提示", "您有运费券可用，是否立即使用？？", null, null, items, listeners);
    }


    //返回未使用运费券的商品组需要滚动到的位置，没有则返回 MAX_UNABLE
    private int hasNotUseShipCoupon() {
           // Returns the scroll offset of the first group that has coupons, none chosen and a
           // positive predict_shipping_amount (which must parse as a double). Example: group
           // bottom 900 plus list top 400 is 1300; with a 1000 px scroll view it returns 300, and
           // with 1500 px it returns 1300. Groups without a laid-out view are skipped.
           for (int i=0;i<mList.size();i++){
               ConfirmOrderItemBean item=mList.get(i);//获取商家的运费券支持情况
               if (item.shipping_coupon_list!=null&&!item.shipping_coupon_list.isEmpty()){
                   if (item.shipping_coupon_id==0){
                       double amount= Double.parseDouble(item.predict_shipping_amount);
                       if (amount>0){
                           View view=adapter.getViewByPosition(rv_goods,i,R.id.ll_order_goods);
                           if (view!=null){
                               int groupBottom=view.getBottom()+rv_goods.getTop();
                               int distanceY=groupBottom-scrollView.getHeight();
                               distanceY=distanceY>=0?distanceY:groupBottom;
                               return  distanceY;
                           }
                       }

                   }
               }
           }
        return MAX_UNABLE;
    }

    private void navPageIndex() {
        // Shows or hides the blur menu to match the toggle's state, then moves the toggle on.
        if (menuForkView.getStatus() == MenuAndForkView.STATUS_FORK) {
            menuBlurView.hideBlurMenu();
        } else if (menuForkView.getStatus() == MenuAndForkView.STATUS_MENU) {
            menuBlurView.showBlurMenu();
        }
        menuForkView.goToNext();
    }



    private void startPickStationPage() {
        Intent intent = new Intent(mContext, SelectPickStationActivity.class);
        intent.putExtra("dlyp_id", dlyp_id);
        startActivityForResult(intent, REQUEST_CODE_PICK_STATION);
    }

    private void startSelectDeliveryAddressPage() {
        Intent changeIn = new Intent(this, OrderAddressActivity.class);
        changeIn.putExtra("from", "order");
        // deliveryAddrBean must be non-null here. The info panel that calls this is visible only
        // when a bean with a real id exists.
        changeIn.putExtra("address_id", deliveryAddrBean.address_id);
        startActivityForResult(changeIn, REQUEST_SELECT_CODE);
    }

    private void startAddEditAddrPage() {
        Intent addIn = new Intent(this, AddAndEditAddressActivity.class);
        addIn.putExtra("from", "orderconfirm");
        addIn.putExtra("add", "add");
        startActivityForResult(addIn, REQUEST_ADD_CODE);
    }

    private void showInputPasswordWindow() {
        // The typed password is added to the cleared parameters; the flow then continues exactly
        // as without a password.
        payPwdPopup = new PayPwdPopup(mContext);
        payPwdPopup.setCallback(new PayPwdPopup.Callback() {
            @Override
            public void onPushComment(String content) {
                paramz.clear();
                paramz.put("paypwd", content);
                if (isPayWayCheck("offline") && isOffline() > 0) {
                    showConfirmAlertDialog();
                } else confirmOrder();
            }
        });
        XPopup.get(mContext).asCustom(payPwdPopup).autoOpenSoftInput(true).show();
    }

    private void confirmOrder() {
         doConfirmOrder();
    }


    private void doConfirmOrder() {
        // Disables the submit button until the callback runs. On success the loading dialog is not
        // hidden here; pay() handles the response.
        setConfirmOrderAnalyse();
        confirm_order_tv.setEnabled(false);
        payWhat = 1; //确认订单
        UiUtil.showLoading(this);
        JSONArray arr  = null;
        try {
            // Order remarks go to pay_message; a parse error just leaves them out.
            arr = parseJsonArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (arr != null) paramz.put("pay_message", arr.toString());
        if (MODE_DELIVERY.equals(defalutAddrKey)) {
            paramz.put("address_id", address_id + "");
            paramz.put("submit_time", submit_time_delivery);
            JSONArray jsonArray = null;
            try {
                jsonArray = parseShipCouponJson();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null) {
                paramz.put("shipping_coupon_json", jsonArray.toString());
            }
        } else if (MODE_PICK.equals(defalutAddrKey)) {
            paramz.put("dlyp_id", dlyp_id + "");
            paramz.put("true_name", et_name.getText().toString().trim());
            paramz.put("mob_phone", et_mobile.getText().toString().trim());
            paramz.put("submit_time", submit_time_pick);
        } else if (MODE_POINT_PICK.equals(defalutAddrKey)) {
            paramz.put("address_id", community_address_id + "");
            paramz.put("submit_time", submit_time_delivery);
        } else if (MODE_STALL.equals(defalutAddrKey)) {
            paramz.put("is_talls", "1");
            paramz.put("true_name", et_name_stall.getText().toString().trim());
            paramz.put("mob_phone", et_mobile_stall.getText().toString().trim());
            paramz.put("submit_time", submit_time_pick);
        }

        // floruit_hash is passed back unchanged from the latest pre_buy response.
        paramz.put("floruit_hash", order.optString("floruit_hash"));
        // payment_code comes from the last tapped row, and payCode keeps it for choosePayType and
        // saved state.
        paramz.put("payment_code", payment_list.optJSONObject(paymentType).optString("pay_code"));
        paramz.put("rpacket_id", MODE_STALL.equals(defalutAddrKey) ? "-1" : mPacketId);
        paramz.put("activity_full_reduction_rule_id", MODE_STALL.equals(defalutAddrKey)? "-1" : mFullId);

        // The same purchase source as pre_buy, plus if_cart so the server can tell cart orders
        // apart.
        if (fromCart) {
            paramz.put("cart_id", cart_id);
            paramz.put("if_cart", "1");
        } else {
            paramz.put("goods_id", goods_id + "");
            paramz.put("goods_num", goods_num + "");
            paramz.put("if_cart", "0");
        }
        payCode = paramz.get("payment_code");

        NetUtil.post(mContext, "app/buy/buy", paramz).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String response, Call call, Response httpResponse, boolean fromCache) {
                confirm_order_tv.setEnabled(true);
                pay(response);
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getResources().getString(R.string.net_error));
                confirm_order_tv.setEnabled(true);
            }
        });
    }

    //确认订单事件
    private void setConfirmOrderAnalyse() {
        // Reports the entry page with the click_submit_orders event.
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("pre_page", pre_page);
        TrackUtil.onEventOne(mContext, "click_submit_orders", maps);
    }

    private JSONArray parseJsonArray() throws JSONException {
        // Only groups whose item view is laid out are read, and blank remarks are skipped. Each
        // entry carries the group's type, delivery_date and warehouse_id so the server can match
        // it.
        JSONArray arr = new JSONArray();
        for (int i = 0; i < mList.size(); i++) {
            TextView tv_mark=(TextView) adapter.getViewByPosition(rv_goods,i,R.id.tv_mark);
            if (tv_mark!=null){
                String note = tv_mark.getText().toString().trim();
                if (!TextUtils.isEmpty(note)) {
                    JSONObject obj = new JSONObject();
                    obj.put("remark", note);
                    obj.put("type", mList.get(i).type);
                    obj.put("delivery_date", mList.get(i).delivery_date);
                    obj.put("warehouse_id", mList.get(i).warehouse_id);
                    arr.put(arr.length(), obj);

                }
            }

          }
        return arr;
    }

    private int isOffline() {
        // Rebuilds goodsOffLines and returns its size. Shops whose is_offline is not 1 add every
        // goods image; shops with is_offline 1 add only presell goods. A count above 0 with
        // offline payment selected triggers the confirmation overlay.
        goodsOffLines = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            for (int j = 0; j < mList.get(i).list.size(); j++) {
                if (mList.get(i).list.get(j).is_offline != 1) {
                    for (int k = 0; k < mList.get(i).list.get(j).goods_list.size(); k++) {
                        ConfirmOrderItemBean.ShopBean.GoodsListBean goodsListBean = mList.get(i).list.get(j).goods_list.get(k);
                        goodsOffLines.add(goodsListBean.goods_image);
                    }
                } else {
                    for (int k = 0; k < mList.get(i).list.get(j).goods_list.size(); k++) {
                        ConfirmOrderItemBean.ShopBean.GoodsListBean goodsListBean = mList.get(i).list.get(j).goods_list.get(k);
                        if (goodsListBean.is_presell == 1) {
                            goodsOffLines.add(goodsListBean.goods_image);
                        }
                    }
                }
            }

        }
        return goodsOffLines.size();
    }

    //没有线下商品
    private boolean isNoOfflineGoods() {
        // True when no shop in any group has is_offline 1.
        for (int i = 0; i < mList.size(); i++) {
            for (int j = 0; j < mList.get(i).list.size(); j++) {
                if (mList.get(i).list.get(j).is_offline == 1) {
                    return false;
                }
            }
        }
        return true;
    }


    private void showConfirmAlertDialog() {
        // Shows a custom overlay on the window content, listing the goodsOffLines thumbnails. Both
        // buttons scale it out before removing it, and only confirm then submits.
        View view = View.inflate(this, R.layout.confirm_order_confirm_alertdialog_layout, null);
        final LinearLayout goods_image_container = view.findViewById(R.id.goods_image_container);
        final Button cancle_btn = view.findViewById(R.id.cancle_btn);
        final Button confirm_btn = view.findViewById(R.id.confirm_btn);
        final View ll_message = view.findViewById(R.id.ll_message);

        for (int i = 0; i < goodsOffLines.size(); i++) {
            ImageView iv = new ImageView(this);
            Glide.with(this).load(goodsOffLines.get(i)).placeholder(R.mipmap.pic_none).into(iv);
            iv.setBackgroundResource(R.drawable.goods_image_backgound);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 50), LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, DisplayUtil.dip2px(this, 10), 0);
            iv.setLayoutParams(params);
            goods_image_container.addView(iv);
        }

        // The overlay is added on top of the content frame rather than shown as a dialog, so it is
        // removed by hand in onAnimationEnd.
        final FrameLayout parent = (FrameLayout) getWindow().findViewById(android.R.id.content);
        // 放大动画
        ScaleAnimation animaIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // The overshoot makes the scale-in from 0 to 1 briefly pass full size; it runs 300 ms
        // around the centre.
        animaIn.setInterpolator(new OvershootInterpolator());
        animaIn.setDuration(300);

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 缩小动画
                ScaleAnimation animaOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                animaOut.setInterpolator(new AnticipateInterpolator());
                animaOut.setDuration(300);
                animaOut.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        parent.removeView(view);

                    }
                });
                ll_message.startAnimation(animaOut);

            }
        });
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 缩小动画
                ScaleAnimation animaOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                animaOut.setInterpolator(new AnticipateInterpolator());
                animaOut.setDuration(300);
                animaOut.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        parent.removeView(view);
                        // 停止动画后再移除最上层的的window视图

                        confirmOrder();
                    }
                });

                ll_message.startAnimation(animaOut);

            }
        });
        parent.addView(view);
        ll_message.startAnimation(animaIn);

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_CODE && resultCode == RESULT_CODE && data != null) {
            deliveryAddrBean = (DeliveryAddrBean) data.getSerializableExtra("address");
            address_id = deliveryAddrBean.address_id;
            getData();
        } else if (requestCode == REQUEST_ADD_CODE && resultCode == RESULT_CODE && data != null) {
            // After adding an address only its id returns, so the bean is cleared and setAddressUi
            // re-parses it from the next response.
            address_id = data.getIntExtra("address", -1);
            deliveryAddrBean = null;
            getData();
        } else if (requestCode == REQUEST_CODE_PICK_STATION && resultCode == RESULT_CODE && data != null) {
            dlypAddrBean = (DeliveryAddrBean) data.getSerializableExtra("address");
            dlyp_id = dlypAddrBean.dlyp_id;
            getData();
        } else if (requestCode == 2000 && resultCode == 1000 && data != null) {
            // The password page returns isRefresh, and a missing extra counts as true.
            boolean isChanged = data.getBooleanExtra("isRefresh", true);
            if (isChanged) {
                getData();
            }
        } else if (requestCode == REQUEST_CODE_COMMUNITY_POINT && resultCode == RESULT_OK && data != null) {
            community_point_id = data.getIntExtra("point_id", 0);
            // With a contact already known, the server resolves the new point to an address first;
            // otherwise the point becomes the override on its own.
            if (!TextUtils.isEmpty(trueName) && !TextUtils.isEmpty(mobPhone)) {
                loadCommunityAddressInfo();
            } else {
                community_point_change_id = community_point_id;
                getData();
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RED_PACKET:
                    if (data != null) {
                        // Example: packet "7" chosen. That entry is checked and becomes current
                        // and recommended, mPacketId is "7" and mFullId "-1"; every other packet
                        // is unchecked.
                        if (data.getBooleanExtra("use", false)) {
                            mDiscountState.mProType = 1;
                            String packet_id = data.getStringExtra("packet_id");
                            if (mDiscount.rpacket_list != null && mDiscount.rpacket_list.size() > 0) {
                                for (int i = 0; i < mDiscount.rpacket_list.size(); i++) {
                                    if (TextUtils.equals(packet_id, mDiscount.rpacket_list.get(i).rpacket_id)) {
                                        mDiscount.rpacket_list.get(i).check = true;
                                        mDiscountState.currentPacket = mDiscount.rpacket_list.get(i);
                                        mPacketId = mDiscountState.currentPacket.rpacket_id;
                                        mFullId = "-1";
                                        mDiscountState.recommendPacket = mDiscountState.currentPacket;
                                    } else {
                                        mDiscount.rpacket_list.get(i).check = false;
                                    }
                                }
                            }

                        } else {

                            // Declining resets the state only if a packet was active, and always
                            // sends -1 for the packet.
                            if (mDiscountState.mProType == 1) {
                                mDiscountState.mProType = 0;
                            }
                            mPacketId = "-1";
                            if (mDiscountState.currentPacket != null) {
                                mDiscountState.currentPacket.check = false;
                            }
                        }
                        setDiscountContext(mDiscountState);
                        getData();

                    }
                    break;

                case REQUEST_CODE_PROMOTION:
                    if (data != null) {
                        // Same as the packet case: the chosen reduction becomes current and
                        // recommended, and the packet is sent as -1.
                        if (data.getBooleanExtra("use", false)) {
                            mDiscountState.mProType = 2;
                            String full_id = data.getStringExtra("full_id");
                            if (mDiscount.full_reduction != null && mDiscount.full_reduction.size() > 0) {
                                for (int i = 0; i < mDiscount.full_reduction.size(); i++) {

                                    if (TextUtils.equals(full_id, mDiscount.full_reduction.get(i).activity_full_reduction_rule_id)) {
                                        mDiscount.full_reduction.get(i).check = true;
                                        mDiscountState.currentReduction = mDiscount.full_reduction.get(i);
                                        mFullId = mDiscountState.currentReduction.activity_full_reduction_rule_id;
                                        mPacketId = "-1";
                                        mDiscountState.recommenReduction = mDiscountState.currentReduction;
                                    } else {
                                        mDiscount.full_reduction.get(i).check = false;
                                    }
                                }
                            }

                        } else {
                            if (mDiscountState.mProType == 2) {
                                mDiscountState.mProType = 0;
                            }
                            mFullId = "-1";
                            if (mDiscountState.currentReduction != null)
                                mDiscountState.currentReduction.check = false;
                        }
                        setDiscountContext(mDiscountState);
                        getData();
                    }
                    break;
                case REQUEST_CODE_SHIP_COUPONS:
                    if (data != null)
                        refreshDataByShipCouponChange(data);
                    break;
            }
        }
    }

    private void refreshDataByShipCouponChange(Intent data) {
        // Writes the chosen coupon into the group opened by onSwitchShipCoupon. With the address
        // unchanged, getData then sends it through parseShipCouponJson.
        int shipping_coupon_id = data.getIntExtra("shipping_coupon_id", 0); //选中的是哪张券
        mList.get(mChoosePos).shipping_coupon_id = shipping_coupon_id;   //重新刷新获取
        getData();
    }

    //每组商品的运费券使用情况
    private JSONArray parseShipCouponJson() throws JSONException {
        // One entry per group, including groups with shipping_coupon_id 0. The group is identified
        // by delivery date, batch and warehouse.
        JSONArray arr = new JSONArray();
        if (mList != null) {
            for (ConfirmOrderItemBean bean : mList) {
                JSONObject obj = new JSONObject();
                obj.put("delivery_date", bean.delivery_date);
                obj.put("delivery_batch", bean.delivery_batch);
                obj.put("warehouse_id", bean.warehouse_id);
                obj.put("shipping_coupon_id", bean.shipping_coupon_id);
                arr.put(arr.length(), obj);
            }
        }

        return arr;
    }


    private void showPayWindow(String pay_sn) {
        // Loads the methods first when the prefetch from loadPaymentList has not arrived.
        if (mPaymentList == null) {
            UiUtil.showLoading(mContext);
            PayGoodsWindowUtil.loadPayMethod(mContext, "", new PayGoodsWindowUtil.OnPayMethodListener() {
                @Override
                public void onGotPayMethodList(List<PayMethodBean> paymentList) {
                    UiUtil.hideLoading(mContext);
                    mPaymentList = paymentList;
                    popPayWindow(pay_sn);
                }
            });
        } else {
            popPayWindow(pay_sn);
        }

    }

    private void popPayWindow(final String pay_sn) {
        // A popup that is not dismissed blocks a second one.
        if (mPayMethodPop != null && mPayMethodPop.popupStatus != PopupStatus.Dismiss)
            return;
        mPayMethodPop = new PayMethodChoosePopup(mContext, mPaymentList);
        mPayMethodPop.setListener(new PayMethodChoosePopup.OnSelectListener() {
            @Override
            public void confirm(String payMode) {
                // payWhat 1 pays an existing order by pay_sn; any other value starts a ship coupon
                // purchase.
                payCode = payMode;
                if (payWhat == 1) {//确认订单付款
                    PayGoodsWindowUtil.pay(mContext, payMode, pay_sn);
                } else {//购买运费券
                    TrackUtil.pullUpPayEvent(mContext, tv_title.getText().toString().trim());
                    loadPayParams(payMode);
                }
            }
        });
        XPopup.get(mContext).asCustom(mPayMethodPop).show();
    }

    private void loadPayParams(final String payment_code) {

        // The purchase always buys one coupon of the offered template. On 200 it stores pay_sn and
        // sets PayUtil.isPaying so onResume reloads the page (payWhat is 2).
        if (mShipCouponSellBean == null) {
            UiUtil.showToast(mContext, "请确认要购买的运费券是否存在");
            return;
        }

        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            return;
        }
        UiUtil.showLoading(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("goods_num", "1");
        params.put("shipping_coupon_template_id", mShipCouponSellBean.shipping_coupon_template_id);
        params.put("payment_code", payment_code);
        params.put("refer", "2");
        NetUtil.post(mContext, "app/shipping-coupon/buy", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String response, Call call, Response httpResponse, boolean fromCache) {
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("code") == 200) {
                        JSONObject data = obj.optJSONObject("data");
                        String pay_sn = data.optString("pay_sn");
                        paySn = pay_sn;
                        String pay_code = data.optString("payment_code");
                        PayUtil.isPaying = true;
                        PayCouponWindowUtil.pay(mContext, pay_code, pay_sn);
                    } else {
                        UiUtil.showToast(mContext, obj.optString("message"));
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

    @Override
    protected void onDestroy() {
        // Unregisters and cancels requests tagged with this context. The location listener is
        // removed after super.onDestroy.
        EventBus.getDefault().unregister(this);
        NetUtil.cancelTag(mContext);
        super.onDestroy();
        stopLocation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // A login with a session may change prices or addresses, so the page reloads.
        if (event.getSession() != null) {
            getData();
        }
    }

    private boolean isPayWayCheck(String payCode) {
        // Looks up the first method with this pay_code and returns its selection flag; false when
        // no method has that code.
        int pos = -1;
        for (int i = 0; i < payment_list.length(); i++) {
            String code = payment_list.optJSONObject(i).optString("pay_code");
            if (payCode.equals(code)) {
                pos = i;
                break;
            }
        }
        if (pos == -1) return false;

        return paymentCheck.get(pos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PayUtil.isPaying is set before leaving for an external payment, so returning here
        // resumes the flow once. Orders with a pay_sn are synced and those without go to the order
        // list; a coupon purchase reloads the page.
        if (PayUtil.isPaying) {
            PayUtil.isPaying = false;
            if (payWhat == 1) {
                if (!TextUtils.isEmpty(paySn)) { // 有订单号(在线支付）的时候去同步支付结果
                    syncPayResult(0);
                } else {
                    startActivity();
                }
            } else {
                getData();
            }
        }
    }

    private void syncPayResult(int status) {
        // status 1 (restored state) sends pay types 0, 1 and 7 to the order list. status 0
        // (onResume) does nothing for them, leaving them to the pay result events. Every other
        // type is synced with the server and opens the order list on success or failure.
        Map<String, String> params = new HashMap<>();
        params.put("pay_sn", paySn);
        int payType = choosePayType(payCode);
        if ((payType == 1 || payType == 7 || payType == 0) && status == 1) {
            this.startActivity();
        } else if (payType != 1 && payType != 7 && payType != 0) {
            SyncPayResultUtil.syncPayResult(mContext, params, payType, new SyncPayResultUtil.OnSyncPayResultListener() {
                @Override
                public void onSuccess() {
                    startPaySuccessActivity(paySn);
                }

                @Override
                public void onFailed(int errorType, String errorReason) {
                    startActivity();
                }
            });

        }

    }

    private int choosePayType(String payCode) {
        // Maps pay codes to sync types: wxpay 0, un_wxpay 2, un_alipay 3, yee_wxpay 4, yee_alipay
        // 5, icbc_wxpay 6, icbc_ali 7. Any other code, including alipay and offline, gives 1.
        return "wxpay".equals(payCode) ? 0 : "un_wxpay".equals(payCode) ? 2 : "un_alipay".equals(payCode) ? 3 : "yee_wxpay".equals(payCode) ? 4 : "icbc_wxpay".equals(payCode) ? 6 : "icbc_ali".equals(payCode) ? 7 : "yee_alipay".equals(payCode) ? 5 : 1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what getDataMayFromSave needs to resume a payment after recreation.
        outState.putString(ORDER_SN,paySn);
        outState.putInt(ORDER_ADDR_ID,address_id);
        outState.putInt(PAY_WHAT,payWhat);
        outState.putString(PAY_METHOD_CODE,payCode);
        outState.putString(ORDER_DELIVERY_TYPE,defalutAddrKey);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    private void pay(String response) {
        // Code 200 starts payment with the returned data. 9000 means an invoice is still unpaid
        // and offers to open it. Any other code shows the message. Both non-200 codes hide the
        // loading dialog.
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.getInt("code");
            if (code == 200) {
                JSONObject data = obj.optJSONObject("data");
                String payCode = data.optString("payment_code");
                // Only codes other than wxpay, alipay and offline set the paying flag, so only
                // those are picked up again by onResume.
                if (!"wxpay".equals(payCode) && !"alipay".equals(payCode) && !"offline".equals(payCode)) {
                    PayUtil.isPaying = true;
                }
                address_id = data.optInt("address_id");
                paySn = data.optString("pay_sn");
                // The address used by the order is stored through CartUtil, and other subscribers
                // are told an order was confirmed.
                CartUtil.saveAddressId(mContext, address_id);
                EventBus.getDefault().post(new ConfirmOrderEvent(true));
                PayGoodsWindowUtil.handlePayParam(mContext, data);
            } else if (code == 9000) { //有待支付的发货单
                UiUtil.hideLoading(mContext);
                showPayBeforeOrderTips(obj.getString("message"));
            } else {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, obj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UiUtil.hideLoading(mContext);
        }
    }

    private void showPayBeforeOrderTips(String message) {
        // "去支付" opens InvoiceActivity, and "取消" just closes. An empty message falls back to a
        // built-in text.
        String[] msgs = {"取消", "去支付"};
        View.OnClickListener goPayListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InvoiceActivity.class);
                startActivity(intent);
            }
        };
        View.OnClickListener[] listeners = {new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, goPayListener};
        UiUtil.showButtonMessageSetting(mContext, null, TextUtils.isEmpty(message) ? "您的发货单有待支付金额，请支付后再下单" : message, null, msgs, listeners);
    }

    private void handleOffLinePayResult(String pay_sn, double amount) {
        // An amount still due with goods listed by isOffline reopens the payment popup for that
        // pay_sn; otherwise the order list opens.
        if (amount > 0 && isOffline() > 0) { //有待支付金额时弹出支付界面，否则回到订单页
            showPayWindow(pay_sn);
        } else {
            startActivity();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandlePayResult(PayResultEvent event) { //商品 运费券支付成功后处理
        // A cancel goes to the order list, and so does every value other than success and
        // offline (an order with an amount still due).
        if (event.result == PayResultEvent.SUCCESS) {//支付成功
            // Success opens the order list at once; cancel and unknown results go there after the
            // 800 ms delay.
            startPaySuccessActivity(event.pay_sn);
        } else if (event.result == PayResultEvent.CANCEL) {//支付取消
            startActivity();
        } else if (event.result == PayResultEvent.OFFLINE) { //有待支付的意向单  ---线下支付的时候判断   1、当前有支付单 2、当前 待支付大于0
            handleOffLinePayResult(event.pay_sn, event.amount);
        } else {
            startActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandlePayCouponResult(PayCouponResultEvent event) { //处理购买运费券成功后返回数据
        // After a coupon purchase the page reloads so new coupons appear in the groups.
        getData();
    }


    public void startActivity() {
        // Overloads Activity.startActivity with no arguments. The call inside run passes an
        // Intent, so it reaches the framework method, not this one. It shows loading for 800 ms,
        // then opens the order list and closes this screen.
        UiUtil.showLoading(mContext);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtil.hideLoading(mContext);
                Intent intent = new Intent(mContext, MyOrderActivity.class);
                startActivity(intent);
                finish();
            }
        }, 800);

    }

    public void startPaySuccessActivity(String pay_sn) {
        // Opens the order list and closes this screen without the delay or loading of
        // startActivity().
        Intent intent = new Intent(mContext, MyOrderActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String description) {
        // Only a successful result updates the coordinates and stops updates. Either way a pre_buy
        // request follows, so the first load also goes out on a location error.
        if (error == TencentLocation.ERROR_OK) {
            lat = tencentLocation.getLatitude();//纬度
            lng = tencentLocation.getLongitude();//经度
            stopLocation();
        }
        getData();
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

}
