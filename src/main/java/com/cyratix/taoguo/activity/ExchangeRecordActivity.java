/*
 * Shows the point exchange records, one page at a time, from app/points/exchange-record. Both
 * pull-down refresh and scrolling to the bottom call getData with a page number. The response
 * callback replaces or extends the adapter, then updates page and hasMore, which the scroll
 * listener reads before it asks for the next page. done() clears the busy state after each reply.
 */
package com.cyratix.taoguo.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.ExchangeRecordAdapter;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/** The point exchange records, a page at a time: pull down reloads, scrolling to the end loads the next page. */
public class ExchangeRecordActivity extends BaseActivity {
    /**
     * Used both as the page_size sent and as the threshold for hasMore. It is public, static and
     * mutable, so a change affects every instance.
     */
    public static int pageSize = 10;

    private XRefreshView xRefresh;
    private View tv_empty;
    private ExchangeRecordAdapter adapter;
    /**
     * The last page that loaded successfully; the scroll listener asks for page + 1.
     */
    private int page = 1;
    /**
     * hasMore starts false, so scrolling does nothing until the first reply. loading stops a
     * second next-page request while one is in flight.
     */
    private boolean hasMore, loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
        initTitleBar("兑换记录");
        xRefresh = findViewById(R.id.xRefresh);
        tv_empty = findViewById(R.id.tv_empty);
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExchangeRecordAdapter(this);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list is at its bottom. That is the only
                // trigger for the next page.
                if (hasMore && !loading && !recyclerView.canScrollVertically(1)) getData(page + 1);
            }
        });
        // Only onRefresh(boolean) acts; the other callbacks are left empty.
        xRefresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull reloads from page 1. Because the page-1 reply clears the adapter, the
                // rows already shown are replaced, not doubled.
                getData(1);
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
        getData(1);
    }

    private void getData(final int p) {
        loading = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "" + p);
        map.put("page_size", "" + pageSize);
        // isshow is true only until the first done(), so only the first load shows the dialog;
        // pulls and next pages rely on the refresh header.
        if (isshow) UiUtil.showLoading(mContext);
        NetUtil.get(mContext, "app/points/exchange-record", map).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean isCache) {
                // done() runs first, so loading is cleared and the header stops even when the code
                // is not 200 or the JSON fails to parse.
                done();
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code") != 200) {
                        UiUtil.showToast(mContext, json.optString("message"));
                        return;
                    }
                    JSONArray list = json.getJSONObject("data").getJSONArray("list");
                    ArrayList<JSONObject> rows = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) rows.add(list.getJSONObject(i));
                    // For page 1, the adapter is emptied before the new rows are added. Later
                    // pages only append.
                    if (p == 1) adapter.update(new ArrayList<JSONObject>());
                    adapter.add(rows);
                    // page moves only after a good reply, so a failed page-3 request leaves page
                    // at 2 and the next scroll asks for 3 again.
                    page = p;
                    // For example, 10 rows returned means hasMore is true; 7 rows means it is
                    // false. A final page of exactly 10 costs one more request, which returns 0
                    // rows.
                    hasMore = rows.size() >= pageSize;
                    // The empty view follows the adapter's whole data, not just this page.
                    tv_empty.setVisibility(adapter.data.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    UiUtil.showToast(mContext, getString(R.string.net_error));
                }
            }

            @Override
            public void onSidInvalid() {
                done();
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                done();
                UiUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    /**
     * Shared by all three reply paths: it frees the scroll trigger, turns off the first-load
     * dialog for good, hides the dialog and stops the pull-refresh header.
     */
    private void done() {
        loading = false;
        isshow = false;
        UiUtil.hideLoading(mContext);
        xRefresh.stopRefresh();
    }
}
