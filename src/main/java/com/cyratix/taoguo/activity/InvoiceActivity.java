/*
 * Lists shipping notes from app/logistics/list. onResume and a successful PayResultEvent reload
 * from page 1, as deep as already loaded. Scrolling to the last row fetches the next page. pages
 * records the depth reached, so a reload keeps every row already shown. A lost connection or
 * failed request shows net_error_cl, whose reload button repeats the refresh.
 */
package com.cyratix.taoguo.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.InvoiceOrderAdapter;
import com.cyratix.taoguo.event.PayResultEvent;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 发货单列表: loads app/logistics/list page by page into InvoiceOrderAdapter, again on every resume
 * and after a payment.
 */
public class InvoiceActivity extends BaseActivity {
    /**
     * Rows per next-page request, and the unit that refreshData multiplies by the depth.
     */
    private static final int PAGE_SIZE = 10;
    private InvoiceOrderAdapter adapter;
    private View net_error_cl;
    private View tv_invoice_empty;
    /**
     * The deepest page loaded. A page-1 reload does not reset it.
     */
    private int pages = 1;
    /**
     * Taken from the server's has_more flag, not from the row count.
     */
    private boolean hasMore;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        initTitleBar("发货单");
        net_error_cl = findViewById(R.id.net_error_cl);
        tv_invoice_empty = findViewById(R.id.tv_invoice_empty);
        // The reload button on the error layout repeats the same depth-keeping refresh.
        findViewById(R.id.tv_reload).setOnClickListener(v -> refreshData());
        RecyclerView rv = findViewById(R.id.rv_invoice);
        final LinearLayoutManager lm = new LinearLayoutManager(this);
        rv.setLayoutManager(lm);
        adapter = new InvoiceOrderAdapter(this);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last adapter row is visible, no request is in flight, and the
                // server said there is more.
                if (!loading && hasMore && lm.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadPage(pages + 1, PAGE_SIZE);
                }
            }
        });
        // Registered for PayResultEvent and unregistered in onDestroy, to match.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so this is also the first load; it runs again each time the
        // screen returns to the front.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Called with this activity before super.onDestroy, while the activity still exists.
        NetUtil.cancelTag(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResultEvent event) {
        // Only a successful payment reloads; other results are ignored.
        if (event.result == PayResultEvent.SUCCESS) {
            refreshData();
        }
    }

    /** Page 1 again, as deep as already loaded. */
    private void refreshData() {
        // For example, pages = 3 requests page 1 with page_size 30, so one request refetches the
        // 30 rows already shown.
        loadPage(1, pages * PAGE_SIZE);
    }

    private void loadPage(final int page, int pageSize) {
        // When offline, no request is made and loading is not set, so scrolling can try again
        // later.
        if (!NetUtil.isConnect(this)) {
            UiUtil.showToast(this, getString(R.string.net_disconnect));
            net_error_cl.setVisibility(View.VISIBLE);
            return;
        }
        loading = true;
        UiUtil.showLoading(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("page_size", "" + pageSize);
        NetUtil.get(this, "app/logistics/list", params).execute(new NetStringCallback(this) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean isFromCache) {
                loading = false;
                UiUtil.hideLoading(mContext);
                net_error_cl.setVisibility(View.GONE);
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                } catch (Exception e) {
                    UiUtil.showToast(mContext, getString(R.string.net_error));
                    return;
                }
                // When the code is not 200, the list and hasMore stay as they were.
                if (object.optInt("code") != 200) {
                    UiUtil.showToast(mContext, object.optString("message"));
                    return;
                }
                JSONObject data = object.optJSONObject("data");
                // A missing data or list is read as an empty page, with hasMore false.
                JSONArray list = data == null ? null : data.optJSONArray("list");
                List<JSONObject> notes = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    notes.add(list.optJSONObject(i));
                }
                hasMore = data != null && data.optBoolean("has_more");
                // Page 1 replaces the rows and leaves pages unchanged. With pages = 3, the 30-row
                // reload is followed on the next scroll by page 4 of size 10, rows 31 to 40.
                if (page == 1) {
                    adapter.updateData(notes);
                } else {
                    // Only a later page moves the depth forward.
                    pages = page;
                    adapter.addData(notes);
                }
                tv_invoice_empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                loading = false;
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getString(R.string.net_error));
                // Unlike an empty reply, a failed request shows the error layout with its reload
                // button.
                net_error_cl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSidInvalid() {
                // Only frees the scroll trigger; no toast and no layout change.
                loading = false;
            }
        });
    }
}
