/*
 * Lists orders in tabs over a ViewPager, where each page has its own pull-to-refresh list loaded
 * one page at a time from the order list endpoint and filtered by the tab's order state. initView
 * builds one page view per tab bar child and sizes the per-tab arrays to match. getCurrentView
 * then points the shared view and adapter fields at the selected tab, and getData, the scroll
 * listener, the reload button and the refresh paths all work through those fields and through
 * arrays indexed by currentTab. Returning to the screen, or a pay-success or refresh-order event,
 * reloads everything already shown in one request by enlarging the page size. A successful
 * first-page response turns that size back into a page number.
 */
package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andview.refreshview.XRefreshView;
import com.gyf.immersionbar.ImmersionBar;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.OrderListAdapter;
import com.cyratix.taoguo.event.PayResultEvent;
import com.cyratix.taoguo.event.RefreshOrderEvent;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.view.BarMoveView;
import com.cyratix.taoguo.view.HeaderRefreshView;
import com.cyratix.taoguo.view.MenuAndForkView;
import com.cyratix.taoguo.view.MenuBlurView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单页面
 *
 */

public class MyOrderActivity extends BaseActivity {

    private int currentTab;//当前选中
    /**
     * Indexed by tab position like the other per-tab arrays, and sized in initView to the tab
     * bar's child count, so all of them are null until initView runs.
     */
    private int[] pages;//页码
    /**
     * Normally 15; onResume and refreshData set it to pages * 15 so one page-1 request covers
     * every loaded item, and getData puts it back to 15 after that response.
     */
    private int[] pageSizes;//每页条数
    private boolean[] hasMores;//是否有更多
    /**
     * Set before scroll and pull-to-refresh loads and cleared on every outcome of getData, so
     * those listeners do not start a second load for the same tab.
     */
    private boolean[] isLoadings;//正在加载

    private LinearLayout tabbar_ll;
    private BarMoveView barMoveView;
    private LinearLayout empty_view;
    private MenuAndForkView menuForkView;
    private MenuBlurView menuBlurView;
    private ViewPager order_list_vp;
    private LinearLayout ll_right;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_menu;


    /**
     * One inflated page view per tab, built once in initView and reused by the PagerAdapter
     * instead of being inflated again.
     */
    private ArrayList<View> vp_view_list;
    /**
     * After getCurrentView these fields refer to the selected tab's views, so code that reads them
     * acts on whatever tab is current at call time.
     */
    private RecyclerView order_list_rv;
    private XRefreshView xRefreshView;
    private View net_error_cl;

    /**
     * Indexed by tab position and sent as the order_state request parameter; its length has to
     * cover the number of tabs in the layout.
     */
    private String[] order_state = new String[]{"", "state_new", "state_pay", "state_send", "state_delivery"};// 订单状态
    /**
     * Adapter of the selected tab's list; null when that tab's RecyclerView has none yet, which
     * makes initView and onPageSelected create one lazily.
     */
    private OrderListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // Paired with unregister in onDestroy so the subscriber methods below receive events only
        // while the activity exists.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .navigationBarColor(R.color.white)
                .init();
        // Starting tab index from the launching intent, defaulting to the first tab; initView uses
        // it to index the tab bar and the per-tab arrays.
        currentTab = getIntent().getIntExtra("currentTab", 0);
        initView();
    }

    /**
     * Requests one page for the given tab and sends the result into the views and adapter the
     * caller passes, so the callback keeps acting on the tab that issued the request; the
     * currentTab parameter shadows the field. The caller sets pages first, and each failure path
     * takes one page back when it is above 1 so a later scroll retries that page. isRefresh
     * chooses between stopping the pull-to-refresh header and showing and hiding the loading
     * dialog.
     */
    private void getData(final XRefreshView xRefreshView, final View net_error_cl, final OrderListAdapter adapter, final View emptyView, final int currentTab, final boolean isRefresh) {
        // With no connection nothing is sent, and the request state is unwound the same way as on
        // the error path below.
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            UiUtil.hideLoading(mContext);
            xRefreshView.stopRefresh(true);
            net_error_cl.setVisibility(View.VISIBLE);
            isLoadings[currentTab] = false;
            if (pages[currentTab] > 1) pages[currentTab]--;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page_size", pageSizes[currentTab] + "");
        params.put("page", pages[currentTab] + "");
        if (!isRefresh) {
            UiUtil.showLoading(mContext);
        }
        params.put("order_state", order_state[currentTab]);
        NetUtil.get(mContext, "app/order/order_list", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String response, Call call, Response resp, boolean isCache) {
                if (isRefresh) {
                    xRefreshView.stopRefresh(true);
                } else {
                    UiUtil.hideLoading(mContext);
                }
                net_error_cl.setVisibility(View.GONE);
                // Cleared before parsing so a malformed response cannot leave the tab stuck in the
                // loading state.
                isLoadings[currentTab] = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray dataArray = data.optJSONArray("list");
                        hasMores[currentTab] = data.optBoolean("has_more");
                        // Page 1 means a full reload that replaces the list. If onResume set the
                        // size to 45 for three loaded pages, 45 / 15 gives page 3 and size 15, so
                        // the next scroll asks for page 4 of size 15; with the usual size 15 the
                        // page stays 1.
                        if (pages[currentTab] == 1) {
                            pages[currentTab] = pageSizes[currentTab] / 15; // 按已加载的条数还原页码
                            pageSizes[currentTab] = 15;
                            adapter.updateData(dataArray);
                        } else {
                            // has_more false marks the adapter's last page before the items are
                            // appended, and it also stops the scroll listener from asking for more
                            // pages.
                            if (!hasMores[currentTab]) {
                                adapter.setLastPage();
                            }
                            adapter.addData(dataArray);
                        }
                        // The empty view set in initView is enabled only when the adapter holds no
                        // items after this response.
                        if (adapter.getAdapterItemCount() == 0) {
                            xRefreshView.enableEmptyView(true);
                        } else {
                            xRefreshView.enableEmptyView(false);
                        }
                    } else {
                        // A non-200 code leaves the list unchanged and takes the page counter
                        // back, as the network failure paths do.
                        if (pages[currentTab] > 1) pages[currentTab]--;
                        UiUtil.showToast(mContext, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the indicators and the loading flag were
                    // already reset above.
                    e.printStackTrace();
                }
            }


            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                if (isRefresh) {
                    xRefreshView.stopRefresh(true);
                } else {
                    UiUtil.hideLoading(mContext);
                }
                net_error_cl.setVisibility(View.VISIBLE);
                isLoadings[currentTab] = false;
                if (pages[currentTab] > 1) pages[currentTab]--;
                UiUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    /**
     * Builds the UI once: the per-tab arrays, one page view per tab bar child, the pager adapter
     * and the page-change listener. Each tab bar child must be a RelativeLayout whose first child
     * is the label TextView, because every tab lookup here casts them that way.
     */
    private void initView() {
        barMoveView = findViewById(R.id.barMoveView);
        tabbar_ll = findViewById(R.id.tabbar_ll);
        menuForkView = findViewById(R.id.menuForkView);
        menuBlurView = findViewById(R.id.menuBlurView);
        ll_right = findViewById(R.id.ll_right);
        tv_menu = findViewById(R.id.tv_menu);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        order_list_vp = findViewById(R.id.order_list_vp);
        menuForkView.setVisibility(View.VISIBLE);
        tv_menu.setVisibility(View.GONE);
        tv_title.setText("我的订单");
        // The number of tabs comes from the layout, and every per-tab array and the page list are
        // sized from it.
        final int childCount = tabbar_ll.getChildCount();
        vp_view_list = new ArrayList<>();
        pages = new int[childCount];
        hasMores = new boolean[childCount];
        isLoadings = new boolean[childCount];
        pageSizes = new int[childCount];
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening and closing go through the same button, so the blur menu is first
                // matched to the icon's current state and then the icon moves on.
                switch (menuForkView.getStatus()) {
                    case MenuAndForkView.STATUS_FORK:
                        menuBlurView.hideBlurMenu();
                        break;
                    case MenuAndForkView.STATUS_MENU:
                        menuBlurView.showBlurMenu();
                        break;
                }
                menuForkView.goToNext();
            }
        });
        // When the blur menu reports an outside-click dismiss, the icon is advanced so its state
        // keeps matching the menu.
        menuBlurView.setOnMenuOutsideClickDismissListener(new MenuBlurView.OnMenuOutsideClickDismissListener() {
            @Override
            public void onDismiss() {
                menuForkView.goToNext();
            }
        });
        for (int i = 0; i < childCount; i++) {
            final RelativeLayout childAt = (RelativeLayout) tabbar_ll.getChildAt(i);
            final TextView textView = (TextView) childAt.getChildAt(0);
            // The index stored as the tag tells the shared click handler which page to show; the
            // page change then drives loading through onPageSelected.
            childAt.setTag(i);
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    order_list_vp.setCurrentItem(index);
                }
            });
            // 初始设置
            hasMores[i] = true;
            // Each tab starts out assuming more data, with the standard page size of 15.
            pageSizes[i] = 15;
            View tabView = LayoutInflater.from(mContext).inflate(R.layout.order_list_vp_item, null);
            final RecyclerView order_list_rv = tabView.findViewById(R.id.order_list_rv);
            final XRefreshView xRefreshView = tabView.findViewById(R.id.xRefreshView);
            order_list_rv.setLayoutManager(new LinearLayoutManager(mContext));
            TextView empty_buy_tv = tabView.findViewById(R.id.empty_buy_tv);
            final View empty_view = tabView.findViewById(R.id.empty_view);
            TextView empty_tv = tabView.findViewById(R.id.empty_tv);
            empty_view.setVisibility(View.VISIBLE);
            // getData and getCurrentView toggle this empty view through enableEmptyView.
            xRefreshView.setEmptyView(empty_view);
            final View net_error_cl = tabView.findViewById(R.id.net_error_cl);
            TextView tv_reload = tabView.findViewById(R.id.tv_reload);
            xRefreshView.setCustomHeaderView(new HeaderRefreshView(mContext));
            // Retries with this tab's refresh and error views, but with the adapter and currentTab
            // fields as they are at click time.
            tv_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData(xRefreshView, net_error_cl, adapter, MyOrderActivity.this.empty_view, currentTab, false);
                }
            });
            // The first tab keeps the layout's default empty text, and the other tabs put their
            // own label into it.
            if (i != 0) {
                empty_tv.setText("你还没有" + textView.getText() + "订单");
            }
            // Opens MainActivity with tab extra 2 and closes this screen.
            empty_buy_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("tab", 2);
                    startActivity(intent);
                    finish();
                }
            });
            xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
                @Override
                public void onRefresh() {

                }

                // Reloads from page 1 unless a load for the selected tab is running; pageSizes is
                // left as it is, so the list is replaced by the first page of the current size.
                @Override
                public void onRefresh(boolean refreshDirection) {
                    if (!isLoadings[currentTab]) {
                        isLoadings[currentTab] = true;
                        pages[currentTab] = 1;
                        getData(xRefreshView, net_error_cl, adapter, MyOrderActivity.this.empty_view, currentTab, true);
                    } else {
                        UiUtil.showToast(mContext, "正在加载数据");
                    }
                }

                @Override
                public void onLoadMore(boolean isSilence) {

                }

                @Override
                public void onRelease(float direction) {

                }

                @Override
                public void onHeaderMove(double headerMovePercent, int offsetY) {

                }
            });
            order_list_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Reads the list from the activity fields, not from the recyclerView argument,
                    // so it checks whichever list getCurrentView last selected.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) MyOrderActivity.this.order_list_rv.getLayoutManager();
                    if (layoutManager != null) {
                        int endPosition = layoutManager.findLastVisibleItemPosition();
                        // Load-more waits until the adapter's final position is visible; with 15
                        // items that is position 14.
                        if (endPosition == MyOrderActivity.this.order_list_rv.getAdapter().getItemCount() - 1) {
                            View view = layoutManager.findViewByPosition(endPosition);
                            // The page counter advances when the last item is visible, nothing is
                            // loading and the server reports more data; a failed load takes it back.
                            if (view != null && !isLoadings[currentTab]) {
                                if (hasMores[currentTab]) {
                                    pages[currentTab]++;
                                    isLoadings[currentTab] = true;
                                    getData(MyOrderActivity.this.xRefreshView, MyOrderActivity.this.net_error_cl, adapter, MyOrderActivity.this.empty_view, currentTab, false);
                                }
                            }
                        }
                    }
                }
            });
            vp_view_list.add(tabView);
        }
        // Pages are the prebuilt views, added and removed rather than recreated, so each tab keeps
        // its list and adapter while off screen.
        order_list_vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return vp_view_list.size();
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = vp_view_list.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(vp_view_list.get(position));
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // Highlights the starting tab and places the indicator bar under it before any page change
        // happens.
        final TextView tx = (TextView) ((RelativeLayout) tabbar_ll.getChildAt(currentTab)).getChildAt(0);
        tx.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        barMoveView.setPosition(tx);
        // Has to run before the adapter check below, because it sets the adapter field from the
        // selected tab's list.
        getCurrentView();
        // The page-change listener is added after this call, so selecting the starting tab here
        // loads nothing, and onResume makes the first request.
        order_list_vp.setCurrentItem(currentTab);
        // Only the starting tab gets an adapter here; the other tabs get theirs on first
        // selection.
        if (adapter == null) {
            pages[currentTab] = 1;
            adapter = new OrderListAdapter(mContext);
            order_list_rv.setAdapter(adapter);

        }
        order_list_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The old index is read before currentTab is reassigned, so the previous label can
                // be greyed and the bar moved from it to the new label.
                RelativeLayout beforeView = (RelativeLayout) tabbar_ll.getChildAt(currentTab);
                TextView beforeTextView = (TextView) beforeView.getChildAt(0);
                beforeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorFontGray4));
                currentTab = position;
                RelativeLayout afterView = (RelativeLayout) tabbar_ll.getChildAt(currentTab);
                final TextView afterTextView = (TextView) afterView.getChildAt(0);
                afterTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                barMoveView.setPosition(beforeTextView, afterTextView);
                // Points the shared fields at the new page before the adapter check and the load,
                // which both act on them.
                getCurrentView();
                if (adapter == null) {
                    adapter = new OrderListAdapter(mContext);
                    order_list_rv.setAdapter(adapter);
                }
                // Each selection reloads that tab from page 1 using its current page size.
                pages[currentTab] = 1;
                getData(xRefreshView, net_error_cl, adapter, empty_view, currentTab, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Copies the selected page's views into the shared fields and adopts its list's adapter,
     * leaving the field null for a tab never shown so callers know to create one. The empty view
     * stays off until getData decides from the loaded item count.
     */
    private void getCurrentView() {
        View view = vp_view_list.get(currentTab);
        xRefreshView = view.findViewById(R.id.xRefreshView);
        xRefreshView.enableEmptyView(false);
        order_list_rv = view.findViewById(R.id.order_list_rv);
        empty_view = view.findViewById(R.id.empty_view);
        net_error_cl = view.findViewById(R.id.net_error_cl);
        RecyclerView.Adapter adapter = order_list_rv.getAdapter();
        if (adapter != null) {
            this.adapter = (OrderListAdapter) adapter;
        } else {
            this.adapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads the current tab in one request: with 3 pages loaded
        // the size becomes 45 at page 1, and getData then restores page 3 and size 15.
        if (pages[currentTab] > 1) {
            pageSizes[currentTab] = pages[currentTab] * 15;
        }
        pages[currentTab] = 1;
        getData(xRefreshView, net_error_cl, adapter, empty_view, currentTab, false);
    }

    public void refreshData() {
        // Same reload as onResume, for callers outside the lifecycle such as the two event
        // subscribers below.
        if (pages[currentTab] > 1) {
            pageSizes[currentTab] = pages[currentTab] * 15;
        }
        pages[currentTab] = 1;
        getData(xRefreshView, net_error_cl, adapter, empty_view, currentTab, false);
    }

    /**
     * Delivered on the main thread because refreshData updates views, and only a successful
     * payment triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultCallBack(PayResultEvent event) {
        if (event.result == PayResultEvent.SUCCESS) {
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshOrderEvent(RefreshOrderEvent event) {
        // Every order refresh event reloads the current tab.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery of bus events to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
