/*
 * Shows one list of orders fetched from "app/order/today_cannel_order" with order_state set to
 * "state_cancel", rendering the rows through OrderListAdapter in a RecyclerView inside a
 * pull-to-refresh layout. Every load goes through loadData, which picks one of three states: the
 * network-error panel when offline, the empty panel when the response has no rows, or the list
 * itself. Loading starts on an onResume while the base flag isFirstResumed is set, and again on
 * pull-to-refresh, a tap on the reload view, or an outside call to refreshData. Requests carry the
 * mContext tag so that releaseResource can cancel them.
 */
package com.cyratix.taoguo.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.MainActivity;
import com.cyratix.taoguo.adapter.OrderListAdapter;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidNotOrderFragment extends ABaseFragment {

    @BindView(R.id.refreshLayout) SmartRefreshLayout refreshLayout;
    @BindView(R.id.rv) RecyclerView rv;
    @BindView(R.id.rl_net_error) RelativeLayout rl_net_error;
    @BindView(R.id.ll_none) LinearLayout ll_none;

    /**
     * Created in initView through setAdapter. loadData's success path feeds it with updateData, so
     * initView has to have run before a response arrives.
     */
    private OrderListAdapter adapter;

    public static ValidNotOrderFragment getInstance(){
        return new ValidNotOrderFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_valid_order;
    }

    @Override
    protected void initView(View view) {
        setAdapter();
    }

    @Override
    protected void initDataToView() {
        setListener();
    }

    @Override
    protected void registerListener() {

    }

    @Override
    protected void unRegisterListener() {

    }

    @Override
    protected void releaseResource() {
        NetUtil.cancelTag(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFirstResumed is cleared right after the first load attempt, so coming back to this
        // screen keeps the rows already shown instead of fetching them again.
        if (isFirstResumed) {
            loadData();
            isFirstResumed = false;
        }
    }

    private void setAdapter() {
        adapter = new OrderListAdapter(mContext);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);
    }

    private void loadData() {
        // enableView() comes from the base class. When it returns false, nothing is shown, sent or
        // reset.
        if (!enableView()) {
            return;
        }
        showLoading();
        // Offline: no request is sent. The error panel and a toast take its place, and the refresh
        // header is ended as failed so a pull gesture does not stay open.
        if (!NetUtil.isConnect(mContext)) {
            rl_net_error.setVisibility(View.VISIBLE);
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            hideLoading();
            finishLoad(false);
            return;
        }
        // Hiding the error panel before sending clears it after an earlier offline attempt, once
        // the connection is back.
        rl_net_error.setVisibility(View.GONE);

        HashMap<String, String> map = new HashMap<>();
        map.put("order_state", "state_cancel");

        // The mContext tag is the one releaseResource passes to NetUtil.cancelTag.
        NetUtil.get(mContext, "app/order/today_cannel_order", map)
                .tag(mContext)
                .execute(new NetStringCallback(mContext) {
                    @Override
                    public void onSuccess(String content, Call call, Response response, boolean isFromCache) {
                        // Loading and the refresh header end as successful before the body is
                        // parsed, so a non-200 code or a JSON error still counts as a successful
                        // refresh.
                        hideLoading();
                        finishLoad(true);
                        isShowLoading = false;
                        try {
                            JSONObject obj = new JSONObject(content);
                            int code = obj.optInt("code");
                            if (code == 200) {
                                JSONObject jobj = obj.optJSONObject("data");
                                JSONArray jarr = jobj == null ? null : jobj.optJSONArray("list");
                                // A missing data object or a missing or empty list only swaps in
                                // the empty panel. The adapter keeps its previous rows, hidden
                                // behind it.
                                if (jarr == null || jarr.length() == 0) {
                                    rv.setVisibility(View.GONE);
                                    ll_none.setVisibility(View.VISIBLE);
                                } else {
                                    ll_none.setVisibility(View.GONE);
                                    rv.setVisibility(View.VISIBLE);
                                    adapter.updateData(jarr);
                                }
                            } else {
                                // Any code other than 200 keeps the current views and shows the
                                // server's message field as a toast.
                                String message = obj.optString("message");
                                UiUtil.showToast(mContext, message);
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON object is only logged, and the panels and
                            // adapter stay as they were.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {
                        // Transport errors show a generic toast and end the refresh as failed, and
                        // the panels stay as they were.
                        UiUtil.showToast(mContext, mContext.getResources().getString(R.string.net_error));
                        hideLoading();
                        finishLoad(false);
                    }
        });
    }

    private void setListener() {
        // Only pull-down refresh is used. The list comes in one request, so load-more is turned
        // off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh clears the base flag isShowLoading before loading, while the
                // reload button sets it.
                isShowLoading = false;
                loadData();
            }
        });
    }

    @OnClick({R.id.tv_reload,R.id.tv_empty_buy})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reload: {
                isShowLoading = true;
                loadData();
                break;
            }

            case R.id.tv_empty_buy: {
                // The empty panel's button opens MainActivity with the extra tab = 2 and closes
                // the hosting activity if it is still attached.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("tab", 2);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            }
        }
    }

    public void refreshData() {
        // isAdded() makes outside calls do nothing while the fragment is not added to an activity.
        if (isAdded()) {
            loadData();
        }
    }

    private void finishLoad(boolean isSuccess) {
        // Ends both gestures. Load-more is disabled in setListener, so only finishRefresh has an
        // open gesture to close.
        refreshLayout.finishRefresh(isSuccess);
        refreshLayout.finishLoadMore(isSuccess);
    }

}
