/*
 * Renders the user's personal-center screen as a fragment. It shows a header with avatar, name and
 * membership badge; balance, red-packet and points counters; order shortcuts; a VIP cashback card;
 * an optional ad image; and a three-column grid of further entries. initView binds the views, then
 * initDataToView builds the grid and the listeners. onResume, onHiddenChanged and
 * onVisibilityChangedToUser start network loads whose callbacks fill the views, and most of these
 * end in updateView, which repaints the header for the current login and VIP state. Login state is
 * read each time from CartUtil's session id, and most entry points send the user to LoginActivity
 * when it is empty, while EventBus events for login, order confirmation, phone binding and sign-in
 * keep the screen in step.
 */
package com.cyratix.taoguo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.AccountBanlanceActivity;
import com.cyratix.taoguo.activity.AddExtraInfoActivity;
import com.cyratix.taoguo.activity.EditInfoActivity;
import com.cyratix.taoguo.activity.FruitBoxManageActivity;
import com.cyratix.taoguo.activity.InvoiceActivity;
import com.cyratix.taoguo.activity.LoginActivity;
import com.cyratix.taoguo.activity.MyCollectActivity;
import com.cyratix.taoguo.activity.MyOrderActivity;
import com.cyratix.taoguo.activity.MyRedPackageActivity;
import com.cyratix.taoguo.activity.MyTracksActivity;
import com.cyratix.taoguo.activity.OrderAddressActivity;
import com.cyratix.taoguo.activity.PointsActivity;
import com.cyratix.taoguo.activity.RefundActivity;
import com.cyratix.taoguo.activity.RegisterActivity;
import com.cyratix.taoguo.activity.UserSettingActivity;
import com.cyratix.taoguo.activity.WebActivity;
import com.cyratix.taoguo.adapter.MineFunctionAdapter;
import com.cyratix.taoguo.bean.MineFunctionBean;
import com.cyratix.taoguo.bean.SignToday;
import com.cyratix.taoguo.bean.VPersonCenterInfo;
import com.cyratix.taoguo.bean.VipActBean;
import com.cyratix.taoguo.event.BindPhoneEvent;
import com.cyratix.taoguo.event.ConfirmOrderEvent;
import com.cyratix.taoguo.event.LoginEvent;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.ShareUtil;
import com.cyratix.taoguo.util.TrackUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.glide.EasyGlide;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.view.HeaderRefreshViewPer;
import com.cyratix.taoguo.view.NotificationView;
import com.cyratix.taoguo.view.popwindow.BottomHandlePopup;
import com.cyratix.taoguo.view.xpopup.XPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends ABaseFragment {
    /**
     * Set once a member_center_info request succeeds; onHiddenChanged uses it to show the loading
     * dialog only before the first success and to refresh silently afterwards.
     */
    private boolean hasInit = false;
    private boolean hasLoadVipAct = false; //是否加载了vip活动，如果加载了瞬时更新vip信息

    //top
    private XScrollView scrollView;
    private RelativeLayout rl_chat;
    private TextView text_msg_count;
    private View view_top;
    private LinearLayout ll_top_bg;
    /**
     * Tap target for the daily sign-in; it is disabled while a sign-in request is in flight, so
     * repeated taps cannot send a second request.
     */
    private RelativeLayout rl_sign;
    /**
     * Switches between the unsigned and signed icons, driven by the stored sign_day marker, by
     * sign-in results and by the SignToday event.
     */
    private ImageView iv_sign;
    /**
     * Exactly one of this logged-in header block and rl_top_unlog is visible; updateView always
     * toggles the two together.
     */
    private RelativeLayout rl_top_login;
    private ImageView iv_avatar;
    private TextView tv_name;
    private FrameLayout frame_vip_flag;
    private TextView tv_vip_flag;
    private RelativeLayout rl_top_unlog;
    private TextView tv_login;
    private TextView tv_register;

    //function
    private LinearLayout ll_gold, ll_red_bag, ll_point, ll_today_order, ll_dispatch, ll_refund;
    private TextView tv_gold, tv_red_bag, tv_point, tv_wait_pay_status;
    private NotificationView today_order_notify,dispatch_notify,refund_notify;

    //vip act
    private FrameLayout frame_vip_act;
    /**
     * Visible for show_type 10 and 20, the two states where tapping the card opens a detail page.
     */
    private TextView tv_see;
    private ProgressBar act_progress;
    private TextView tv_act_amount;
    private TextView tv_prompt;
    private LinearLayout ll_acted, ll_acting;
    /**
     * Holds either the accumulated-total text or the server's state description, depending on
     * show_type.
     */
    private TextView tv_reach;

    //other function
    private RecyclerView rv;
    /**
     * Grid entries built from two parallel resource arrays; an item's index decides its click
     * target in setRvAdapter, so the array order must match that switch.
     */
    private List<MineFunctionBean> mList;
    private MineFunctionAdapter adapter;
    /**
     * Colored backdrop behind the pull-to-refresh header; it moves with the header offset while
     * pulling and is recolored for the VIP theme.
     */
    private View refresh_bg;
    private XRefreshView xRefresh;
    /**
     * Shown only when the member-center response carries a display_ad object whose is_display
     * equals 1.
     */
    private ImageView iv_ad;

    private HeaderRefreshViewPer refreshView;
    /**
     * Titles of the grid entries from R.array.functionNameList; its length sets how many grid
     * items are created.
     */
    private String functionName[];

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void releaseResource() {

    }

    @Override
    protected void initView(View parent) {

        scrollView = (XScrollView) parent.findViewById(R.id.scrollView);
        rl_chat = (RelativeLayout) parent.findViewById(R.id.rl_chat);
        text_msg_count = (TextView) parent.findViewById(R.id.text_msg_count);

        // 状态栏
        ll_top_bg = (LinearLayout) parent.findViewById(R.id.ll_top_bg);
        view_top = parent.findViewById(R.id.view_top);
        // Gives the spacer view the status bar's height, so the colored header background sits
        // behind the status bar while the content starts below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, // 宽度
                ImmersionBar.getStatusBarHeight(this));  // 高度设置为状态栏的高度
        view_top.setLayoutParams(params); // 设置布局参数
        rl_sign = (RelativeLayout) parent.findViewById(R.id.rl_sign);
        iv_sign = (ImageView) parent.findViewById(R.id.iv_sign);
        rl_top_login = (RelativeLayout) parent.findViewById(R.id.rl_top_login);
        iv_avatar = (ImageView) parent.findViewById(R.id.iv_avatar);
        tv_name = (TextView) parent.findViewById(R.id.tv_name);
        frame_vip_flag = (FrameLayout) parent.findViewById(R.id.frame_vip_flag);
        tv_vip_flag = (TextView) parent.findViewById(R.id.tv_vip_flag);
        rl_top_unlog = (RelativeLayout) parent.findViewById(R.id.rl_top_unlog);
        tv_login = (TextView) parent.findViewById(R.id.tv_login);
        tv_register = (TextView) parent.findViewById(R.id.tv_register);

        // function
        ll_gold = (LinearLayout) parent.findViewById(R.id.ll_gold);
        tv_gold = (TextView) parent.findViewById(R.id.tv_gold);
        ll_red_bag = (LinearLayout) parent.findViewById(R.id.ll_red_bag);
        tv_red_bag = (TextView) parent.findViewById(R.id.tv_red_bag);
        ll_point = (LinearLayout) parent.findViewById(R.id.ll_point);
        tv_point = (TextView) parent.findViewById(R.id.tv_point);
        ll_today_order = (LinearLayout) parent.findViewById(R.id.ll_today_order);
        today_order_notify = (NotificationView) parent.findViewById(R.id.today_order_notify);
        ll_dispatch = (LinearLayout) parent.findViewById(R.id.ll_dispatch);
        dispatch_notify = (NotificationView) parent.findViewById(R.id.dispatch_notify);
        tv_wait_pay_status = (TextView) parent.findViewById(R.id.tv_wait_pay_status);
        ll_refund = (LinearLayout) parent.findViewById(R.id.ll_refund);
        refund_notify = (NotificationView) parent.findViewById(R.id.refund_notify);

        // vip act
        frame_vip_act = (FrameLayout) parent.findViewById(R.id.frame_vip_act);
        tv_see = (TextView) parent.findViewById(R.id.tv_see);
        act_progress = (ProgressBar) parent.findViewById(R.id.act_progress);
        tv_act_amount = (TextView) parent.findViewById(R.id.tv_act_amount);
        tv_prompt = (TextView) parent.findViewById(R.id.tv_prompt);
        ll_acted = (LinearLayout) parent.findViewById(R.id.ll_acted);
        ll_acting = (LinearLayout) parent.findViewById(R.id.ll_acting);
        tv_reach = (TextView) parent.findViewById(R.id.tv_reach);

        // rv
        rv = (RecyclerView) parent.findViewById(R.id.rv);

        refresh_bg = parent.findViewById(R.id.refresh_bg);
        xRefresh = (XRefreshView) parent.findViewById(R.id.xRefresh);
        iv_ad = (ImageView) parent.findViewById(R.id.iv_ad);

        // header
        refreshView = new HeaderRefreshViewPer(getContext());
        // The refresh header starts in the regular orange color; updateView later recolors it to
        // the VIP red when the member has a VIP level above zero.
        refreshView.setBgColor(ContextCompat.getColor(getContext(), R.color.orange_f9));
        xRefresh.setCustomHeaderView(refreshView);
    }

    @Override
    protected void initDataToView() {
        // initList must run before setRvAdapter because the adapter is handed mList; initSignView
        // runs here so that a sign-in marker from an earlier day is cleared before updateView
        // reads it.
        initList();
        initSignView();
        setOnClickListener();
        setRvAdapter();
    }

    @Override
    protected void registerListener() {
        // Registration lets the Subscribe methods below receive login, order, phone-binding and
        // sign-in events; the chat SDK's unread-count listener is attached with the flag true
        // right after.
        EventBus.getDefault().register(this);
        //注册未读消息数监听
        Unicorn.addUnreadCountChangeListener(mCountChangeListener, true);
    }

    @Override
    protected void unRegisterListener() {
        EventBus.getDefault().unregister(this);
        // The boolean argument selects attach or detach, so false removes the listener that
        // registerListener attached; the same listener object must be passed to both calls.
        Unicorn.addUnreadCountChangeListener(mCountChangeListener, false);
    }

    /**
     * Compares today's date, taken from device time plus the NetUtil.TIME_STAMP offset in seconds,
     * with the date saved under sign_day_<sessionId>. A mismatch means no sign-in today, so the
     * marker is deleted and the unsigned icon is shown. The deletion matters because updateView
     * only checks whether the marker is non-empty. For example, a marker holding yesterday's
     * formatted date is cleared here.
     */
    private void initSignView() {
        String s = (String) ShareUtil.get(getActivity(), "sign_day_" + CartUtil.getSessionId(getActivity()));
        // Seconds since the epoch shifted by the offset, then multiplied back to milliseconds for
        // Date; SimpleDateFormat formats in the device's default time zone.
        long timeStamp = (System.currentTimeMillis() / 1000) + NetUtil.TIME_STAMP;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String data = sdf.format(new Date(Long.valueOf(timeStamp * 1000)));

        if (!data.equals(s)) {
            ShareUtil.clearData(getActivity(), "sign_day_" + CartUtil.getSessionId(getActivity()));
            iv_sign.setImageResource(R.mipmap.home_qiandao);
        } else {
            iv_sign.setImageResource(R.mipmap.home_yiqian);
        }
    }

    /**
     * 初始化列表数据
     */
    private void initList() {
        // A fresh list is built on each call; titles and icons are paired by index, so icon i
        // belongs to title i.
        mList = new ArrayList<>();
        functionName = getResources().getStringArray(R.array.functionNameList);
        // The TypedArray is needed to read drawable ids from an array resource and is recycled
        // after the loop; an entry without an id yields 0.
        TypedArray ar = getResources().obtainTypedArray(R.array.functionImageList);
        for (int i = 0; i < functionName.length; i++) {
            MineFunctionBean bean = new MineFunctionBean();
            bean.icon = ar.getResourceId(i, 0);
            bean.title = functionName[i];
            mList.add(bean);
        }
        ar.recycle();
    }

    // ---------------------------------- recycler view --------------------------------------------

    private void setRvAdapter() {
        // Entries flow into three columns, so positions 0 to 2 form the first row, 3 to 5 the
        // second, and so on.
        rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rv.setAdapter(adapter = new MineFunctionAdapter());
        adapter.setNewData(mList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions 0, 1, 2 and 4 go through startIntent and so require login. Position 3
                // fetches extra member data first, position 5 opens settings without a login
                // check, and any other position does nothing.
                switch (position) {
                    case 0:
                        // 收藏
                        startIntent(MyCollectActivity.class);
                        break;
                    case 1:
                        startIntent(MyTracksActivity.class);
                        break;
                    case 2:
                        startIntent(OrderAddressActivity.class);
                        break;
                    case 3:
                        // 我的信息
                        startMyInfo();
                        break;
                    case 4:
                        startIntent(FruitBoxManageActivity.class);
                        break;
                    case 5:
                        // 设置
                        startIntentDir(UserSettingActivity.class);
                        break;
                }
            }
        });

    }

    /**
     * Updates the chat badge from the unread count. Zero hides the badge and counts above 99 are
     * capped, so 150 shows 99+ and 7 shows 7. The null check skips updates that arrive before
     * initView has found the badge.
     */
    private UnreadCountChangeListener mCountChangeListener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            if (text_msg_count == null) {
                return;
            }
            text_msg_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            text_msg_count.setText(count > 99 ? "99+" : "" + count);
        }
    };

    // ---------------------------------- set listener --------------------------------------------

    private String[] serviceArray = {"在线客服", "致电客服"};

    /**
     * Wires every click target. Balance, red packets, points, orders, invoices and refunds go
     * through startIntent or startMyAllOrder, so they redirect to login when the session id is
     * empty. Login and register use startIntentDir and open regardless of session, and the avatar
     * opens profile editing with no check.
     */
    private void setOnClickListener() {

        // 点击头像
        iv_avatar.setOnClickListener(l -> {
            // 进去修改个人信息
            EditInfoActivity.startActivity(getActivity());
        });
        rl_chat.setOnClickListener(v -> {
            // Opens a bottom popup that lists the two customer-service options in serviceArray;
            // the chosen option is handled inside BottomHandlePopup, not in this fragment.
            XPopup.get(mContext).asCustom(new BottomHandlePopup(mContext, Arrays.asList(serviceArray), BottomHandlePopup.TYPE_CUSTOMER_SERVICE)).show();

        });

        /**
         * 金额，红包，积分
         */
        ll_gold.setOnClickListener(v -> {
            startIntent(AccountBanlanceActivity.class);
        });
        ll_red_bag.setOnClickListener(v -> {
            // 我的红包
            startIntent(MyRedPackageActivity.class);
        });
        ll_point.setOnClickListener(v -> {
            startIntent(PointsActivity.class);
        });

        /**
         * 登录与注册
         */
        tv_login.setOnClickListener(v -> {
            startIntentDir(LoginActivity.class);
        });
        tv_register.setOnClickListener(v -> {
            startIntentDir(RegisterActivity.class);
        });

        /**
         * 查看所有订单
         */
        ll_today_order.setOnClickListener(v -> {
            startMyAllOrder();
        });
        ll_dispatch.setOnClickListener(v -> {
            // 我的发票
            startIntent(InvoiceActivity.class);
        });
        ll_refund.setOnClickListener(v -> {
            // 售后服务
            startIntent(RefundActivity.class);
        });
        rl_sign.setOnClickListener(v -> {
            // Without a session id, a tap leads to login instead of sending a sign-in request.
            if (TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                signToday();
            }
        });
        // 下拉刷新
        xRefresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onRefresh(boolean isPullDown) {
                if (TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {
                    xRefresh.stopRefresh();
                } else {
                    getData(false);
                }
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                // Moving the colored backdrop by the header's offset keeps it under the
                // pulled-down header, so no gap of another color shows while pulling.
                refresh_bg.setTranslationY(offsetY);
            }
        });
    }

    /**
     * Sends the daily sign-in request. rl_sign is disabled before sending and re-enabled in all
     * three callbacks, and each callback also hides the loading dialog. On code 200, the server
     * time is saved as the per-session yyyy-MM-dd marker read by initSignView and updateView; a
     * SignToday event is then posted and UiUtil.showSign receives the data object. Any other code
     * shows the server message.
     */
    private void signToday() {
        if (!NetUtil.isConnect(getActivity())) {
            UiUtil.showToast(getActivity(), getString(R.string.net_disconnect));
            return;
        }
        UiUtil.showLoading(getActivity(), "签到中...");

        Map<String, String> params = new HashMap<>();
        params.put("", "");
        rl_sign.setEnabled(false);
        NetUtil.get(getActivity(), "app/signin/signin", params)
                .execute(new NetStringCallback(getActivity()) {
                    @Override
                    public void onSuccess(String s, Call call, Response response, boolean isCacheData) {
                        // Re-enabled before parsing, so a malformed body, which lands in the
                        // catch, cannot leave the button disabled.
                        rl_sign.setEnabled(true);
                        UiUtil.hideLoading(getActivity());

                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.optInt("code");
                            String msg = object.optString("message");
                            if (code == 200) {
                                JSONObject jsonObject = object.optJSONObject("data");
                                // Server time is in seconds and is multiplied by 1000 for Date. If
                                // the data object is absent, jsonObject is null, and the resulting
                                // exception is caught below with the network-error toast.
                                long time = jsonObject.optLong("time");
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String data = sdf.format(new Date(time * 1000));
                                ShareUtil.save(getActivity(), "sign_day_" + CartUtil.getSessionId(getActivity()), data);
                                // The event reaches onSignToday in this fragment and every other
                                // registered subscriber of SignToday.
                                EventBus.getDefault().post(new SignToday());

                                UiUtil.showSign(getActivity(), jsonObject);
                            } else {
                                UiUtil.showToast(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtil.showToast(getActivity(), getResources().getString(R.string.net_error));
                        }
                    }

                    @Override
                    public void onSidInvalid() {
                        UiUtil.hideLoading(getActivity());
                        rl_sign.setEnabled(true);
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {
                        rl_sign.setEnabled(true);
                        UiUtil.hideLoading(getActivity());
                        UiUtil.showToast(getActivity(), getResources().getString(R.string.net_error));
                    }
                });

    }


    /**
     * 一些通用判断， 如没有登录会自动跳到登录界面
     */
    private void startIntent(Class cls) {
        // Chooses the target at tap time: an empty session id opens LoginActivity in place of cls.
        Intent intent = new Intent();
        if (TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {
            intent.setClass(getActivity(), LoginActivity.class);
        } else {
            intent.setClass(getActivity(), cls);
        }
        startActivity(intent);
    }

    private void startMyAllOrder() {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {
            intent.setClass(getActivity(), LoginActivity.class);
        } else {
            intent.setClass(getActivity(), MyOrderActivity.class);
            // currentTab is set to 0 for MyOrderActivity to read.
            intent.putExtra("currentTab", 0);
        }
        startActivity(intent);
    }

    /**
     * A logged-in user does not go straight to a screen; getPersonInfo first fetches the member
     * data that is then passed to AddExtraInfoActivity.
     */
    private void startMyInfo() {
        if(TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))){
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        }else {
            getPersonInfo();
        }
    }

    /**
     * 直接跳转，不判断登录状态
     */
    private void startIntentDir(Class cls) {
        // Opens cls with no login check; used for settings, login and register.
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * 获取更多个人信息后进入补充信息页
     */
    private void getPersonInfo() {

        // Shows the loading dialog before the request; the success and error callbacks hide it.
        UiUtil.showLoading(getActivity());

        Map<String, String> params = new HashMap<>();
        // Requests member_more_info with an empty parameter map. On code 200, AddExtraInfoActivity
        // starts with the data object; any other code shows the server message. A missing data
        // object makes toString throw, which the catch turns into the network-error toast.
        NetUtil.get(getActivity(), "app/membercenter/member_more_info", params)
                .execute(new NetStringCallback(getActivity()) {
                    @Override
                    public void onSuccess(String s, Call call, Response response, boolean isCacheData) {
                        UiUtil.hideLoading(getActivity());
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.optInt("code");
                            String msg = object.optString("message");
                            if (code == 200) {
                                JSONObject jsonObject = object.optJSONObject("data");
                                Intent intent = new Intent(getActivity(), AddExtraInfoActivity.class);
                                // The whole data object travels to the next activity as one JSON
                                // string under the data extra.
                                intent.putExtra("data", jsonObject.toString());
                                getActivity().startActivity(intent);
                            } else {
                                UiUtil.showToast(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtil.showToast(getActivity(), getResources().getString(R.string.net_error));
                        }
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {
                        UiUtil.hideLoading(getActivity());
                        UiUtil.showToast(getActivity(), getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onSidInvalid() {
                    }
                });


    }

    /**
     * 获取用户信息
     */
    private void getData(boolean loading) {
        // loading is true only for the first visible load from onHiddenChanged, so pull-to-refresh
        // and resume reloads show no dialog.
        if (loading) {
            UiUtil.showLoading(getActivity());
        }
        NetUtil.get(getActivity(), "app/membercenter/member_center_info").tag(this)
                .execute(new NetStringCallback(getActivity()) {

                    @Override
                    public void onSidInvalid() {
                        // An invalid session ends the refresh and repaints the header through
                        // updateView, which shows the logged-out look whenever the session id is
                        // empty.
                        xRefresh.stopRefresh();
                        updateView();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response, boolean isCacheData) {
                        // hasInit and hasChange are updated on any successful response, before the
                        // response code is checked.
                        hasInit = true;
                        hasChange = false;
                        UiUtil.hideLoading(getActivity());
                        xRefresh.stopRefresh();
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.optInt("code");
                            // getString and getJSONObject throw JSONException when a key is
                            // missing, unlike the opt calls. The catch below only logs, so
                            // counters, preferences and updateView are all skipped for such a
                            // response.
                            String msg = object.getString("message");
                            if (code == 200) {
                                JSONObject jsonObject = object.getJSONObject("data");
                                setAdImage(jsonObject);
                                String level = jsonObject.getString("level");
                                jsonObject.getString("unpaynum");
                                jsonObject.getString("paynum");
                                jsonObject.getString("pickpaynum");
                                jsonObject.getString("evaluation_num");
                                // optString returns an empty string when the key is absent; that
                                // case is replaced by 0 for the red-packet counter below.
                                String redPacketCount = jsonObject.optString("red_packet_count");
                                int ifHasUnpay = jsonObject.optInt("if_has_unpay");
                                String points = jsonObject.getString("points");
                                String predeposit = jsonObject.optString("predeposit");
                                String member_type = jsonObject.optString("member_type");
                                String member_name = jsonObject.optString("name");
                                String nickname = jsonObject.optString("nickname");
                                String member_avatar_url = jsonObject.optString("member_avatar_url");
                                int vip_group = jsonObject.optInt("vip_group");
                                jsonObject.optInt("vip_level");
                                int isVip = jsonObject.optInt("is_vip");
                                String memberAvatar = jsonObject.optString("member_avatar");
                                String member_mobile = jsonObject.optString("member_mobile");
                                String member_mobile_bind = jsonObject.optString("member_mobile_bind");

                                // Caches profile fields in the login preferences file; the is_vip
                                // value is what gets written under the vip_level key.
                                SharedPreferences.Editor preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                                preferences.putString("member_name", member_name);
                                preferences.putString("member_mobile", member_mobile);
                                preferences.putString("member_mobile_bind", member_mobile_bind);
                                preferences.putString("level", level);
                                preferences.putInt("vip_group", vip_group);
                                preferences.putInt("vip_level", isVip);
                                // Member type b marks a store account; is_store is written as true
                                // or false on every response, so a value left by another account
                                // is overwritten.
                                boolean isStore = TextUtils.equals(member_type, "b");
                                if (isStore) {
                                    preferences.putBoolean("is_store", true);
                                } else {
                                    preferences.putBoolean("is_store", false);
                                }
                                // The avatar is saved only when it starts with http; otherwise the
                                // previously stored avatar stays.
                                if (memberAvatar.startsWith("http")) {
                                    preferences.putString("member_avatar", memberAvatar);
                                }
                                // apply writes to disk asynchronously, but the in-memory
                                // preferences change at once, so reads made after this call see
                                // the new values.
                                preferences.apply();

                                if (TextUtils.isEmpty(redPacketCount)) {
                                    redPacketCount = "0";
                                }

                                // 设置 余额字体大小，前面数字稍微大点，后面的小数点及两位数小点
                                SpannableStringBuilder builder = new SpannableStringBuilder(predeposit);
                                // 设置前面整数部分的字体大小为 17sp
                                if (predeposit.length() >= 3) {
                                    // Enlarges everything except the last three characters, which
                                    // holds the integer part when the value has two decimals. For
                                    // 123.45, length 6, the span covers indexes 0 to 3, so 123 is
                                    // drawn at 17sp and .45 at the view's own size. A value
                                    // shorter than three characters gets no span.
                                    builder.setSpan(new AbsoluteSizeSpan(17, true), 0, predeposit.length() - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }


                                tv_red_bag.setText(redPacketCount);
                                tv_gold.setText(builder);
                                tv_point.setText(points);

                                // The cashback card is requested only when the VIP level is above
                                // zero; loadVipAct also sets hasLoadVipAct, so onResume keeps
                                // refreshing the card afterwards.
                                if (CartUtil.getVip_level(getActivity()) > 0) {
                                    loadVipAct();
                                }
                                // The unpaid marker shows only when if_has_unpay is exactly 1.
                                tv_wait_pay_status.setVisibility(ifHasUnpay == 1 ? View.VISIBLE : View.GONE);

                                // Name and avatar come from this response here; loadPersonInfo
                                // also sets them from another endpoint whenever the tab becomes
                                // visible.
                                updatePersonInfo(nickname, member_avatar_url);
                            } else {
                                // A non-200 code still repaints the header before the toast, and
                                // the return stops the code from reaching the updateView call
                                // after the branch.
                                updateView();
                                UiUtil.showToast(getActivity(), msg);
                                return;
                            }


                            updateView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {
                        UiUtil.hideLoading(getActivity());
                        xRefresh.stopRefresh();
                    }
                });
    }

    /**
     * On each response the click listener is replaced and captures that response's ad object, so
     * taps follow the latest ad. An empty url makes the tap do nothing; a non-empty url is turned
     * into an Intent by NetUtil.getIntentWithUrl and started with the new-task flag.
     */
    private void setAdImage(JSONObject jsonObject) {

        JSONObject adObj = jsonObject.optJSONObject("display_ad");
        if (adObj != null) {
            if (adObj.optInt("is_display") == 1) {
                // 展示图片
                iv_ad.setVisibility(View.VISIBLE);
                EasyGlide.getInstance().showImageWH(adObj.optString("img"), iv_ad, 11, 11, 0, 0, 0, 0);
                iv_ad.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(adObj.optString("url"))) {
                        Intent intent = NetUtil.getIntentWithUrl(mContext, adObj.optString("url"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

            } else {
                iv_ad.setVisibility(View.GONE);
            }
        } else {
            iv_ad.setVisibility(View.GONE);
        }

    }

    /**
     * 查询vip活动列表
     */
    private void loadVipAct() {
        // Set before the request, so onResume reloads the card even when this first request fails.
        hasLoadVipAct = true;

        NetUtil.get(getActivity(), "app/activity/member-cashback-info").tag(this)
                .execute(new NetStringCallback(getActivity()) {

                    @Override
                    public void onSidInvalid() {
                        xRefresh.stopRefresh();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response, boolean isCacheData) {
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.optInt("code");
                            String msg = object.getString("message");
                            if (code == 200) {
                                JSONObject jsonObject = object.optJSONObject("data");
                                // Only a data object that contains show_type is mapped to
                                // VipActBean and shown; otherwise the card keeps its current
                                // visibility.
                                if (jsonObject != null && jsonObject.has("show_type")) {
                                    VipActBean bean = new Gson().fromJson(jsonObject.toString(), new TypeToken<VipActBean>() {
                                    }.getType());
                                    setVipActView(bean);
                                }
                            } else {
                                UiUtil.showToast(getActivity(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {
                        UiUtil.hideLoading(getActivity());
                        xRefresh.stopRefresh();
                    }
                });
    }


    // ---------------------------------- about event bus --------------------------------------------

    private boolean hasChange;

    // 登录状态改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // Repaints at once for the new login state; when a session exists, hasChange is raised,
        // and the next successful member-center response clears it.
        updateView();
        if (getActivity() != null && !TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {
            hasChange = true;
        }
    }

    /**
     * 改变登录个人信息展示
     */
    public void updateView() {
        // Network callbacks and events call this method, and the color lookups need the activity,
        // so it returns early when the fragment is not attached.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // Three looks. With no session: the orange theme, the logged-out header and placeholder --
        // values, with the VIP card, ad and unpaid marker hidden. With a session and a VIP level
        // above zero: the red VIP theme and the VIP label. Any other session: the orange theme and
        // a label built from the member level, so level 3 yields 普通用户L3.
        if (TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {
            view_top.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange_f9)); // 设置颜色
            ll_top_bg.setBackgroundResource(R.mipmap.my_bg);
            refresh_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange_f9));
            refreshView.setBgColor(ContextCompat.getColor(getContext(), R.color.orange_f9));

            rl_top_login.setVisibility(View.GONE);
            rl_top_unlog.setVisibility(View.VISIBLE);
            tv_point.setText("--");
            tv_red_bag.setText("--");
            tv_gold.setText("--");
            frame_vip_act.setVisibility(View.GONE);
            iv_sign.setImageResource(R.mipmap.home_qiandao);
            iv_ad.setVisibility(View.GONE);
            tv_wait_pay_status.setVisibility(View.GONE);
        } else {
            rl_top_login.setVisibility(View.VISIBLE);
            rl_top_unlog.setVisibility(View.GONE);
            if (CartUtil.getVip_level(getActivity()) > 0) {
                view_top.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red_vip_f9)); // 设置颜色
                ll_top_bg.setBackgroundResource(R.mipmap.my_bg_vip);
                refresh_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red_vip_f9));
                refreshView.setBgColor(ContextCompat.getColor(getContext(), R.color.red_vip_f9));

                frame_vip_flag.setBackgroundResource(R.drawable.user_vip_bg);
                tv_vip_flag.setBackgroundResource(R.drawable.user_vip_border);
                tv_vip_flag.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_vip_f10));
                // vip
                tv_vip_flag.setText("淘果VIP");
            } else {
                // 普通用户lv
                view_top.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange_f9)); // 设置颜色
                ll_top_bg.setBackgroundResource(R.mipmap.my_bg);
                refresh_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange_f9));
                refreshView.setBgColor(ContextCompat.getColor(getContext(), R.color.orange_f9));

                frame_vip_flag.setBackgroundResource(R.drawable.user_un_vip_bg);
                tv_vip_flag.setBackgroundResource(R.drawable.user_un_vip_border);
                tv_vip_flag.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_un_vip_ff0));
                String content = "普通用户L" + CartUtil.getMemberLevel(getActivity());
                tv_vip_flag.setText(content);
            }

            // Any non-empty marker counts as signed today here; only initSignView compares the
            // stored date and removes stale markers.
            String s = (String) ShareUtil.get(getActivity(), "sign_day_" + CartUtil.getSessionId(getActivity()));
            if (!TextUtils.isEmpty(s)) {
                iv_sign.setImageResource(R.mipmap.home_yiqian);
            } else {
                iv_sign.setImageResource(R.mipmap.home_qiandao);
            }
        }
    }

    /**
     * 设置VIP活动试图
     */
    private void setVipActView(VipActBean bean) {
        frame_vip_act.setVisibility(View.VISIBLE);
        // show_type 10 is the accumulating state, which shows the progress bar, the received
        // amount and the amount still needed. 20 is the credited state and shows the accumulated
        // total. Every other value hides tv_see and shows state_desc.
        if (bean.show_type == 10) {
            // 正在累计中
            ll_acting.setVisibility(View.VISIBLE);
            tv_see.setVisibility(View.VISIBLE);
            ll_acted.setVisibility(View.GONE);
            // The cast truncates, so progress 0.456 becomes 45, not 46.
            act_progress.setProgress((int) (bean.progress * 100));
            tv_act_amount.setText("¥" + bean.recieve_money_str);
            String content = "还差 ¥" + bean.next_cashback + " 获取更多返利";
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.red_fd1));
            // Colors from index 2 up to length minus 6. The fixed prefix is four characters and
            // the fixed suffix seven, so for next_cashback 50 the 13-character text is colored at
            // indexes 2 to 6: the space, ¥, 50 and the following space.
            builder.setSpan(colorSpan, 2, content.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_prompt.setText(builder);
        } else if (bean.show_type == 20) {
            // 到帐
            ll_acting.setVisibility(View.GONE);
            tv_see.setVisibility(View.VISIBLE);
            ll_acted.setVisibility(View.VISIBLE);
            String content = "本期已累计金额¥" + bean.recieve_money_str + "\n买越多，返越多，上不封顶";
            tv_reach.setText(content);
        } else {
            // 其他状态，显示状态描述
            ll_acting.setVisibility(View.GONE);
            tv_see.setVisibility(View.GONE);
            ll_acted.setVisibility(View.VISIBLE);
            tv_reach.setText(bean.state_desc);
        }

        // The listener is reset on each call so it holds the latest bean; goSeeVipAct ignores taps
        // for states other than 10 and 20.
        frame_vip_act.setOnClickListener(v -> {
            goSeeVipAct(bean);
        });
    }

    /**
     * 查看vip返利详情
     *
     * @param bean 返利活动信息
     */
    private void goSeeVipAct(VipActBean bean) {
        // Only the accumulating and credited states have a detail page; link_url reaches
        // WebActivity as the url extra.
        if (bean.show_type == 10 || bean.show_type == 20) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", bean.link_url);
            startActivity(intent);
        }
    }

    // 确认订单成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConfirmOrderEvent event) {
        // Only a successful confirmation by a logged-in user raises hasChange.
        if (getActivity() != null && event.isSuccess() && !TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {
            hasChange = true;
        }
    }

    /**
     * Phone binding changes no counters here, so only the header is repainted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindPhoneEvent event) {
        // 更新绑定状态
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignToday(SignToday signToday) {
        // Switches straight to the signed icon without reading the stored marker.
        iv_sign.setImageResource(R.mipmap.home_yiqian);
    }

    // ------------------------------------ lifecycle ----------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // Each resume with a session reloads the member center silently. The cashback card is
        // reloaded too, but only after loadVipAct has run once and while the VIP level is above
        // zero.
        if (!TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {
            getData(false);

            if (hasLoadVipAct && CartUtil.getVip_level(getActivity()) > 0) {
                loadVipAct();
            }
        }
    }

    // fragment hide
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // updateView runs on both hide and show, so the header matches the current session. Data
        // is requested only when the tab becomes visible with a session, with a loading dialog
        // only before the first success.
        updateView();
        if (!hidden && !TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {

            if (hasInit) {
                getData(false);
            } else {
                // 没请求过
                getData(true);
            }
        }
    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, String filledData) {
        super.onVisibilityChangedToUser(isVisibleToUser, filledData);
        // 频道切换过来
        if (isVisibleToUser) {
            // Each time the tab becomes visible, the name and avatar are refreshed and an
            // into_mine page event is sent through TrackUtil, which is given mContext and so runs
            // only when it is set.
            loadPersonInfo();

            // 上传我的页面的埋点
            if (mContext != null) {
                TrackUtil.onEventIntoPage(mContext, "into_mine", "");
            }

        }

    }

    /**
     * 获取个人信息
     */
    private void loadPersonInfo() {

        // Without a session there is nothing to fetch.
        if (TextUtils.isEmpty(CartUtil.getSessionId(getActivity()))) {
            return;
        }

        // Uses NetUtil.getV rather than get. On code 200, Gson maps the data object into
        // VPersonCenterInfo and only its nickname and avatar URL are used. Errors and other codes
        // are ignored, leaving the current name and avatar.
        NetUtil.getV(getActivity(), "user/unread-count").tag(this)
                .execute(new NetStringCallback(getActivity()) {
                    @Override
                    public void onSuccess(String s, Call call, Response response, boolean isCacheData) {
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.optInt("code");
                            if (code == 200) {
                                JSONObject result = object.getJSONObject("data");
                                VPersonCenterInfo info = new Gson().fromJson(result.toString(), VPersonCenterInfo.class);
                                updatePersonInfo(info.nickname, info.member_avatar_url);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {

                    }
                });
    }

    /**
     * 更新用户信息
     */
    private void updatePersonInfo(String mName, String mAvatar) {
        // profile_icon is the placeholder image; the name is shown after a fixed greeting prefix.
        EasyGlide.getInstance().showImage(mAvatar, iv_avatar, R.mipmap.profile_icon);
        tv_name.setText("欢迎," + mName);
    }


    public void scrollTop() {
        // Public so code outside the fragment can scroll it to the top; the null check covers
        // calls made before initView has bound the scroll view.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
