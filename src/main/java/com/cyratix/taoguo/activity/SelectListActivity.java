/*
 * Gives the order-confirm choice screens a shared layout and helpers. initList sets the content
 * view and the list, showBottom reveals the bottom button, initChoices builds a checked label list
 * with a "none" button, and loadAddrs fetches an address list. initList must run before
 * showBottom, because initList is what finds tvBottom. Address requests are tagged with the
 * screen's context and cancelled by that tag in onDestroy.
 */
package com.cyratix.taoguo.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.OrderTimeAdapter;
import com.cyratix.taoguo.bean.DeliveryAddrBean;
import com.cyratix.taoguo.bean.OrderTimeBean;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/** The order-confirm choice screens: title bar, one list and an optional bottom button. */
public abstract class SelectListActivity extends BaseActivity {
    protected RecyclerView rvList;
    protected TextView tvBottom;

    /**
     * Receives the parsed addresses only when the reply has code 200 and parses without error.
     */
    protected interface OnAddrList {
        void onList(List<DeliveryAddrBean> list);
    }

    protected interface OnChoice {
        /** The tapped row, or -1 for the bottom "none" button. */
        void onChoice(int position);
    }

    /**
     * Sets the whole content view, so subclasses call it once from onCreate, before anything that
     * touches rvList or tvBottom.
     */
    protected void initList(String title, RecyclerView.Adapter<?> adapter) {
        setContentView(R.layout.activity_select_list);
        initTitleBar(title);
        rvList = findViewById(R.id.rv_list);
        tvBottom = findViewById(R.id.tv_bottom);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
    }

    protected void showBottom(String text, View.OnClickListener l) {
        tvBottom.setVisibility(View.VISIBLE);
        tvBottom.setText(text);
        tvBottom.setOnClickListener(l);
    }

    /** A checked list of the labels, with a bottom button that chooses none. */
    protected void initChoices(String title, List<String> labels, List<Boolean> checked, String noneText, final OnChoice choice) {
        List<OrderTimeBean> rows = new ArrayList<>();
        // labels and checked are read at the same index; checked must hold at least as many
        // entries as labels or get throws, and any extra entries are ignored.
        for (int i = 0; i < labels.size(); i++) {
            OrderTimeBean row = new OrderTimeBean();
            row.showTime = labels.get(i);
            row.isCheck = checked.get(i);
            rows.add(row);
        }
        OrderTimeAdapter adapter = new OrderTimeAdapter(rows);
        initList(title, adapter);
        adapter.setOnItemClickListener((a, v, position) -> choice.onChoice(position));
        // The bottom button reports -1 so that callers can tell "none" apart from row 0.
        showBottom(noneText, v -> choice.onChoice(-1));
    }

    /** Loads data.list of a list path as addresses. */
    protected void loadAddrs(String path, Map<String, String> params, final OnAddrList l) {
        UiUtil.showLoading(mContext);
        NetUtil.get(mContext, path, params).tag(mContext).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                UiUtil.hideLoading(mContext);
                // The callback also runs inside this try, so an exception thrown from onList shows
                // the same network error toast as a bad reply.
                try {
                    JSONObject obj = new JSONObject(body);
                    if (obj.optInt("code") != 200) {
                        UiUtil.showToast(mContext, obj.optString("message"));
                        return;
                    }
                    // A missing data or list key throws JSONException and ends in the network
                    // error toast.
                    List<DeliveryAddrBean> list = new Gson().fromJson(obj.getJSONObject("data").getJSONArray("list").toString(),
                            new TypeToken<List<DeliveryAddrBean>>() {
                            }.getType());
                    l.onList(list);
                } catch (Exception e) {
                    UiUtil.showToast(mContext, getString(R.string.net_error));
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
        // Cancels the requests that loadAddrs tagged with this context before the base class tears
        // down.
        NetUtil.cancelTag(mContext);
        super.onDestroy();
    }
}
