/*
 * Shows pre-sell orders page by page, keeping the current page, whether the server reports more,
 * and whether a request is running in shared fields. The first load, pull-down refresh, the reload
 * button and the scroll listener all go through getData. getData replaces the adapter's rows for
 * page 1 and appends them for later pages. isLoading holds back a pull refresh or a next-page
 * request while one is in flight, and the callback clears it on both success and error.
 */
package com.cyratix.taoguo.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.PreSellAdapter;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.view.HeaderRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 预售订单: the pre-sell orders from app/order/presell_list, pageSize to a page, with pull-down
 * refresh and the next page loaded when the last row shows.
 */
public class PreSellActivity extends BaseActivity {

    /**
     * Number of rows asked for per request, sent as page_size; because it is a public static, a
     * change affects every later request from any instance.
     */
    public static int pageSize = 10;

    private XRefreshView xRefreshView;
    private RecyclerView rv;
    private View net_error_cl;
    private PreSellAdapter adapter;
    private int page = 1;
    /**
     * hasMore comes from the last reply's has_more flag; isLoading is true from the moment getData
     * sends a request until its callback runs.
     */
    private boolean hasMore, isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_sell);
        initTitleBar("预售订单");
        xRefreshView = findViewById(R.id.xRefreshView);
        rv = findViewById(R.id.rv_pre_sell);
        net_error_cl = findViewById(R.id.net_error_cl);
        xRefreshView.setEmptyView(findViewById(R.id.empty_view));
        xRefreshView.setCustomHeaderView(new HeaderRefreshView(this));
        adapter = new PreSellAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        findViewById(R.id.tv_reload).setOnClickListener(v -> getData(false));
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull during a load is dropped and the header is closed, so the pull does not
                // start a second request next to the running one.
                if (isLoading) {
                    xRefreshView.stopRefresh(true);
                    return;
                }
                page = 1;
                getData(true);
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
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads the next page once the last row is visible, e.g. when getItemCount() is 10
                // the check passes at position 9; a false hasMore after the final page stops
                // further requests.
                if (hasMore && !isLoading && lm.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    page++;
                    getData(false);
                }
            }
        });
        getData(false);
    }

    public void refreshDataList() {
        page = 1;
        getData(false);
    }

    private void getData(final boolean isRefresh) {
        // When offline, no request is sent and the error view with its reload button is shown
        // instead.
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            xRefreshView.stopRefresh(true);
            net_error_cl.setVisibility(View.VISIBLE);
            return;
        }
        isLoading = true;
        // A pull refresh already shows the header spinner, so the loading dialog is only shown for
        // the other callers.
        if (!isRefresh) {
            UiUtil.showLoading(mContext);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("page_size", pageSize + "");
        NetUtil.get(mContext, "app/order/presell_list", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                // done() runs first so the flag, the dialog and the header are reset even when the
                // reply is rejected below.
                done();
                net_error_cl.setVisibility(View.GONE);
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                } catch (Exception ignored) {
                }
                // Text that does not parse gives the generic network error; a parsed reply whose
                // code is not 200 shows the server's message, and in both cases the list stays
                // unchanged.
                if (json == null || json.optInt("code") != 200) {
                    UiUtil.showToast(mContext, json == null ? getString(R.string.net_error) : json.optString("message"));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                ArrayList<JSONObject> rows = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    rows.add(list.optJSONObject(i));
                }
                // A missing data object counts as no more pages.
                hasMore = data != null && data.optBoolean("has_more");
                if (page == 1) {
                    adapter.update(rows);
                } else {
                    adapter.add(rows);
                }
                // The empty view follows the adapter's count after the rows are applied, so an
                // empty first page shows it.
                xRefreshView.enableEmptyView(adapter.getAdapterItemCount() == 0);
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                done();
                net_error_cl.setVisibility(View.VISIBLE);
                UiUtil.showToast(mContext, getString(R.string.net_error));
            }

            private void done() {
                isLoading = false;
                UiUtil.hideLoading(mContext);
                xRefreshView.stopRefresh(true);
            }
        });
    }
}
