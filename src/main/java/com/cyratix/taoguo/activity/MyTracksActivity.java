/*
 * Lists the member's browsed goods from app/membercenter/tracks in pages, with a DayHeader
 * decoration drawing day labels above group starts. An edit mode lets rows be checked, and
 * deleteChecked posts their goods ids and reloads page 1. The cart count in tv_car_num is shown at
 * start and again on each UpdateCartNumEvent. tracks is the one list that both the adapter and the
 * check and delete code use.
 */
package com.cyratix.taoguo.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.MyTracksAdapter;
import com.cyratix.taoguo.bean.TrackBean;
import com.cyratix.taoguo.event.UpdateCartNumEvent;
import com.cyratix.taoguo.module.home.widget.HomeCartView;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/** The goods the member browsed, grouped by day, with the cart to add them to. */
public class MyTracksActivity extends BaseActivity {
    /**
     * Sent as page_size, and the threshold for hasMore.
     */
    private static final int PAGE_SIZE = 10;

    private MyTracksAdapter adapter;
    private TextView tv_car_num, tv_empty, tv_menu;
    private View btn_delete;
    /**
     * Filled by getData and handed to the adapter. Click positions index this list directly.
     */
    private final List<TrackBean> tracks = new ArrayList<>();
    private int page = 1;
    /**
     * checkMode starts false and is switched only through setCheckMode, so the menu text, delete
     * button and adapter stay in step.
     */
    private boolean hasMore, loading, checkMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_cart_list);
        initTitleBar("我的足迹");
        tv_car_num = findViewById(R.id.tv_car_num);
        tv_empty = findViewById(R.id.tv_empty);
        tv_empty.setText("暂无浏览记录");
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the cart-count text and cart icon views.
        adapter = new MyTracksAdapter(tv_car_num, findViewById(R.id.iv_car));
        // The decoration reads adapter through the outer class, so it needs the field set above.
        rv.addItemDecoration(new DayHeader());
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener((a, v, position) -> {
            // The check flag is flipped on the bean itself, so deleteChecked sees it later.
            tracks.get(position).isCheck = !tracks.get(position).isCheck;
            adapter.notifyItemChanged(position);
        });
        tv_menu = findViewById(R.id.tv_menu);
        tv_menu.setText("编辑");
        tv_menu.setVisibility(View.VISIBLE);
        tv_menu.setOnClickListener(v -> setCheckMode(!checkMode));
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(v -> deleteChecked());
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Same bottom-of-list trigger as the other paged screens: next page only when
                // there is more and nothing is in flight.
                if (hasMore && !loading && !recyclerView.canScrollVertically(1)) getData(page + 1);
            }
        });
        // Registered for UpdateCartNumEvent and unregistered in onDestroy, to match.
        EventBus.getDefault().register(this);
        getData(1);
        HomeCartView.showCartNum(mContext, tv_car_num);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartChanged(UpdateCartNumEvent event) {
        HomeCartView.showCartNum(mContext, tv_car_num);
    }

    private void setCheckMode(boolean on) {
        // Leaving check mode does not clear isCheck on the beans; only the page-1 reload after a
        // delete replaces them.
        checkMode = on;
        tv_menu.setText(on ? "完成" : "编辑");
        btn_delete.setVisibility(on ? View.VISIBLE : View.GONE);
        adapter.setCheckMode(on);
    }

    /** Removes the checked goods from the member's tracks, then leaves check mode and reloads. */
    private void deleteChecked() {
        List<String> ids = new ArrayList<>();
        // The server gets goods ids, not track ids, so every checked row of the same good is
        // covered.
        for (TrackBean t : tracks) if (t.isCheck) ids.add(t.goods_id);
        if (ids.isEmpty()) {
            UiUtil.showToast(mContext, "请选择要删除的商品");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // For example, ids 12 and 15 are sent as "12,15".
        map.put("goods_ids", TextUtils.join(",", ids));
        postForm("app/membercenter/del-tracks", map, root -> {
            // On success, edit mode ends first and then page 1 reloads, which replaces the deleted
            // rows. On failure, postForm shows the message and the checks stay.
            setCheckMode(false);
            getData(1);
        });
    }

    private void getData(final int p) {
        loading = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "" + p);
        map.put("page_size", "" + PAGE_SIZE);
        // Unlike the exchange records screen, every page here shows the loading dialog.
        UiUtil.showLoading(mContext);
        NetUtil.get(mContext, "app/membercenter/tracks", map).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean isCache) {
                loading = false;
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code") != 200) {
                        UiUtil.showToast(mContext, json.optString("message"));
                        return;
                    }
                    // Parsed with Gson into TrackBean. Any parse or missing-key error falls to the
                    // catch below, which leaves tracks unchanged.
                    List<TrackBean> list = new Gson().fromJson(json.getJSONObject("data").getJSONArray("list").toString(),
                            new TypeToken<List<TrackBean>>() {}.getType());
                    // Only page 1 clears the list, so a reload after a delete starts over.
                    if (p == 1) tracks.clear();
                    tracks.addAll(list);
                    // The adapter gets the same list object each time.
                    adapter.setNewData(tracks);
                    page = p;
                    // For example, 10 beans returned means hasMore is true; fewer means it is
                    // false.
                    hasMore = list.size() >= PAGE_SIZE;
                    tv_empty.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    UiUtil.showToast(mContext, getString(R.string.net_error));
                }
            }

            @Override
            public void onSidInvalid() {
                // Only frees the scroll trigger; the loading dialog shown before the request is
                // not hidden on this path.
                loading = false;
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                loading = false;
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The day of a group ("今天", "昨天", a date) above its first row. */
    private class DayHeader extends RecyclerView.ItemDecoration {
        /**
         * Header height is 32dp, converted to pixels once per decoration.
         */
        private final int height = DisplayUtil.dip2px(MyTracksActivity.this, 32);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayHeader() {
            paint.setTextSize(DisplayUtil.dip2px(MyTracksActivity.this, 14));
            paint.setColor(0xFF333333);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // Only rows that start a group get the gap; other rows keep zero offset.
            if (pos != RecyclerView.NO_POSITION && adapter.isItemHeader(pos)) outRect.top = height;
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(child);
                if (pos != RecyclerView.NO_POSITION && adapter.isItemHeader(pos)) {
                    // The label starts half a header height from the left, with its baseline one
                    // third of the header height above the row. With a 96px header, that is x = 48
                    // and 32px above the row, inside the 96px gap.
                    c.drawText(adapter.getGroupName(pos), height / 2f, child.getTop() - height / 3f, paint);
                }
            }
        }
    }
}
