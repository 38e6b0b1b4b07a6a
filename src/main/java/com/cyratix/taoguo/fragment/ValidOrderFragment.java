/*
 * Shows today's orders returned by "app/order/today_order_total", parsed with Gson into
 * ValidOrderBean items, and reports how many there are to the tab of the hosting
 * TodayOrderActivity. loadData runs on every onResume, on pull-to-refresh, on the reload view, and
 * after a PayResultEvent arrives through EventBus. Each successful load replaces mList, which both
 * the adapter and the click handlers read. Tapping a row opens TodayOrderDetailActivity for that
 * order, and tapping a registered child view re-buys the row's goods through againBuy, which posts
 * them to "app/cart/cart_batch_add". When only part of the goods can be added, an overlay drawn in
 * the window lists the rejected ones, and its Confirm button calls againBuy again with the
 * accepted ones.
 */
package com.cyratix.taoguo.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.CartAndClassActivity;
import com.cyratix.taoguo.activity.MainActivity;
import com.cyratix.taoguo.activity.TodayOrderActivity;
import com.cyratix.taoguo.activity.TodayOrderDetailActivity;
import com.cyratix.taoguo.adapter.ValidOrderAdapter;
import com.cyratix.taoguo.bean.ValidOrderBean;
import com.cyratix.taoguo.event.PayResultEvent;
import com.cyratix.taoguo.util.DisplayUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.view.ClipedRoundRelativeLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidOrderFragment extends ABaseFragment {

    @BindView(R.id.refreshLayout) SmartRefreshLayout refreshLayout;
    @BindView(R.id.rv) RecyclerView rv;
    @BindView(R.id.rl_net_error) RelativeLayout rl_net_error;
    @BindView(R.id.ll_none) LinearLayout ll_none;

    /**
     * Created in setListener, not in initView. setAdapter calls setNewData on it, so setListener
     * (run from initDataToView) must come before the first successful load.
     */
    private ValidOrderAdapter adapter;
    /**
     * Holds the latest parsed response and is replaced whole on each successful load. The adapter
     * gets this same list through setNewData, so click positions index it directly.
     */
    private List<ValidOrderBean> mList;

    public static ValidOrderFragment getInstance(){
        return new ValidOrderFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_valid_order;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initDataToView() {
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on every resume, so the list is fetched again after returning from the detail
        // screen or the cart.
        loadData();
    }

    private void loadData() {
        if (!enableView()) {
            return;
        }
        showLoading();
        if (!NetUtil.isConnect(mContext)) {
            rl_net_error.setVisibility(View.VISIBLE);
            UiUtil.showToast(mContext, getString(R.string.net_disconnect));
            hideLoading();
            finishLoad(false);
            return;
        }
        rl_net_error.setVisibility(View.GONE);
        // Unlike the re-buy request, this one carries the mContext tag that releaseResource
        // cancels.
        NetUtil.get(mContext, "app/order/today_order_total")
                .tag(mContext)
                .execute(new NetStringCallback(mContext) {
                    @Override
                    public void onSuccess(String content, Call call, Response response, boolean isFromCache) {
                        hideLoading();
                        finishLoad(true);
                        isShowLoading = false;
                        try {
                            JSONObject obj = new JSONObject(content);
                            int code = obj.optInt("code");
                            // Only code 200 changes anything. Any other code leaves mList, the tab
                            // count and the views as they were, and shows no toast.
                            if (code == 200) {
                                JSONArray jarr = obj.optJSONArray("data");
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the List<ValidOrderBean>
                                // element type, which Gson needs in order to build ValidOrderBean
                                // items.
                                Type listType = new TypeToken<List<ValidOrderBean>>(){}.getType();
                                mList = gson.fromJson(jarr.toString(), listType);

                                // The tab count is updated before the list is shown. The cast
                                // requires the host to be a TodayOrderActivity.
                                updateValidTab(mList.size());
                                setAdapter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {
                        UiUtil.showToast(mContext, mContext.getResources().getString(R.string.net_error));
                        hideLoading();
                        finishLoad(false);
                    }
                });
    }

    private void updateValidTab(int size) {
        if (getActivity() != null) {
            ((TodayOrderActivity)getActivity()).updateTab(size);
        }
    }

    private void setAdapter() {
        // An empty result only swaps in the empty panel. setNewData is skipped, so the adapter
        // keeps its previous rows hidden behind it while mList is already empty. For example, 3
        // orders followed by 0 leaves 3 rows in the adapter.
        if (mList == null || mList.isEmpty()) {
            ll_none.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        } else {
            ll_none.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            adapter.setNewData(mList);
        }
    }

    private void setListener() {
        adapter = new ValidOrderAdapter();
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);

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

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions are checked against mList before indexing, so a click on a position
                // past its end does nothing.
                if (mList != null && mList.size() > position) {
                    ValidOrderBean data = mList.get(position);
                    TodayOrderDetailActivity.startActivity(mContext, data.address_id, data.warehouse_id, data.delivery_date, data.delivery_batch, data.dlyp_id);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (mList != null && mList.size() > position) {
                    JSONObject jobj = new JSONObject();
                    ValidOrderBean data = mList.get(position);
                    // Builds one JSON object mapping goods_id to goods_num. A goods_id that
                    // appears twice keeps the later count: entries ("7","2") then ("7","3") give
                    // {"7":"3"}.
                    for (int i=0;i<data.order_goods.size();i++) {
                        ValidOrderBean.GoodsImgBean info = data.order_goods.get(i);
                        String goods_id = info.goods_id;
                        String goods_num = info.goods_num;
                        try {
                            jobj.put(goods_id, goods_num);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    againBuy(jobj);
                }
            }
        });
    }

    public void refreshData() {
        // isAdded() makes outside calls do nothing while the fragment is not added to an activity.
        if (isAdded()) {
            loadData();
        }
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

    private void finishLoad(boolean isSuccess) {
        refreshLayout.finishRefresh(isSuccess);
        refreshLayout.finishLoadMore(isSuccess);
    }

    @Override
    protected void registerListener() {
        // Registered here and unregistered in unRegisterListener. onPayResult is delivered only
        // between the two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unRegisterListener() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void releaseResource() {
        NetUtil.cancelTag(mContext);
    }

    /**
     * Delivered on the main thread, where loadData touches the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResultEvent event) {
        refreshData();
    }

    /**
     * Shows the goods that could not be re-added (errorGoods) with Cancel and Confirm. Both buttons
     * animate the message out and remove the overlay.
     */
    private void showConfirmAlertDialog(ArrayList<JSONObject> errorGoods, ArrayList<JSONObject> successGoods) {
        // The overlay is a plain inflated view added to the activity's content frame, not a
        // Dialog, so the button handlers remove it by hand.
        View dialogView = View.inflate(mContext, R.layout.again_buy_confirm_dialog, null);
        LinearLayout ll_goods_image = dialogView.findViewById(R.id.goods_image_container);
        Button cancle_btn = dialogView.findViewById(R.id.cancle_btn);
        Button confirm_btn = dialogView.findViewById(R.id.confirm_btn);
        View ll_message = dialogView.findViewById(R.id.ll_message);

        int size = DisplayUtil.dip2px(mContext, 50);
        int margin = DisplayUtil.dip2px(mContext, 10);
        int width = DisplayUtil.displayWidth(mContext);
        int space = DisplayUtil.dip2px(mContext, 120);

        // Number of thumbnail slots that fit on one row: the screen width minus a 120dp reserve,
        // divided by one slot plus its margin. With dip2px giving 150, 30 and 360 and a width of
        // 1080, counter = (1080 - 360) / 180 = 4.
        int counter = (width - space) / (size + margin);
        int length = errorGoods.size();
        for (int i=0;i<length;i++) {
            JSONObject imgObj = errorGoods.get(i);
            // Goods at or past index counter are not drawn.
            if (i < counter) {
                RelativeLayout rl = new RelativeLayout(mContext);
                LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(size, size);
                rlLp.setMargins(0,0,margin, 0);
                rl.setLayoutParams(rlLp);

                ClipedRoundRelativeLayout clip = new ClipedRoundRelativeLayout(mContext);
                RelativeLayout.LayoutParams clipLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                clip.setLayoutParams(clipLp);
                rl.addView(clip);

                ImageView img = new ImageView(mContext);
                clip.addView(img);

                // the last slot that fits shows a "more" marker when further goods are hidden
                if (i == length - 1 || (i != length - 1 && i != counter - 1)) {
                    View back = new View(mContext);
                    RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    back.setLayoutParams(backLp);
                    back.setBackgroundResource(R.drawable.class_item_image_back);
                    rl.addView(back);

                    RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    img.setLayoutParams(imgLp);
                    Glide.with(mContext).load(imgObj.optString("goods_image")).placeholder(R.mipmap.pic_none).into(img);
                } else {
                    // The marker is a centred wrap-content icon rather than a full-size image.
                    RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    img.setLayoutParams(imgLp);
                    img.setImageResource(R.mipmap.pic_more);
                }

                ll_goods_image.addView(rl);
            }
        }

        // With a single rejected good, its name (at most two lines, ellipsized) is added after its
        // thumbnail in the same container.
        if (length == 1) {
            TextView tv = new TextView(mContext);
            tv.setText(errorGoods.get(0).optString("goods_name"));
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.colorFontGray4));
            tv.setTextSize(14);
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            ll_goods_image.addView(tv);
        }

        // mContext.getWindow() means this needs an activity context. The overlay goes into that
        // window's android.R.id.content frame, on top of the screen.
        FrameLayout contentView = (FrameLayout) mContext.getWindow().findViewById(android.R.id.content);

        // Only ll_message scales in, from nothing to full size around its centre with an
        // overshoot, over 300 ms. The rest of dialogView appears at once.
        final ScaleAnimation showAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimation.setInterpolator(new OvershootInterpolator());
        showAnimation.setDuration(300);

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                hideAnimation.setInterpolator(new AnticipateInterpolator());
                hideAnimation.setDuration(300);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The overlay is removed only when the hide animation ends, 300 ms after
                        // the tap.
                        contentView.removeView(dialogView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ll_message.startAnimation(hideAnimation);
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                hideAnimation.setInterpolator(new AnticipateInterpolator());
                hideAnimation.setDuration(300);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        contentView.removeView(dialogView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ll_message.startAnimation(hideAnimation);

                // Confirm turns successGoods back into a goods_id to goods_num map and calls
                // againBuy with it, so only the goods the server accepted are sent again, while
                // the overlay is still animating out.
                JSONObject jobj = new JSONObject();
                for (int i=0;i<successGoods.size();i++) {
                    JSONObject info = successGoods.get(i);
                    String goods_id = info.optString("goods_id");
                    String num = info.optString("goods_num");
                    try {
                        jobj.put(goods_id, num);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ValidOrderFragment.this.againBuy(jobj);
            }
        });

        // The overlay is attached first, and then the show animation starts on its message panel.
        contentView.addView(dialogView);
        ll_message.startAnimation(showAnimation);
    }

    public void againBuy(JSONObject json) {
        // Uses UiUtil's loading display, not the fragment's showLoading. Both callbacks hide it
        // again.
        UiUtil.showLoading(mContext);
        HashMap<String, String> map = new HashMap<>();
        // The whole goods map is sent as one JSON string in the goods_ids parameter, for example
        // {"12":"2","15":"1"}.
        map.put("goods_ids", json.toString());

        NetUtil.get(mContext, "app/cart/cart_batch_add", map)
                .execute(new NetStringCallback(mContext) {
                    @Override
                    public void onSuccess(String content, Call call, Response response, boolean isFromCache) {
                        UiUtil.hideLoading(mContext);
                        try {
                            JSONObject obj = new JSONObject(content);
                            int code = obj.optInt("code");
                            String message = obj.optString("message");
                            if (code == 200) {
                                JSONObject jobj = obj.optJSONObject("data");
                                JSONObject errorObj = jobj.optJSONObject("errorId");
                                JSONObject successObj = jobj.optJSONObject("successId");
                                // There are three outcomes. With no errorId entries, a success
                                // toast shows and CartAndClassActivity opens with type "cart".
                                // With errorId entries but no successId entries, only an
                                // out-of-stock toast shows. When both are present, the confirm
                                // overlay opens.
                                if (errorObj == null || errorObj.length() == 0) {
                                    UiUtil.showToast(mContext, "加入购物车成功");
                                    Intent intent = new Intent(mContext, CartAndClassActivity.class);
                                    intent.putExtra("type", "cart");
                                    mContext.startActivity(intent);
                                } else {
                                    if (successObj == null || successObj.length() == 0) {
                                        UiUtil.showToast(mContext,"商品均已库存不足");
                                    } else {
                                        // errorId entries, the goods that could not be added,
                                        // become the thumbnails (errorGoods). successId entries
                                        // (successGoods) are what Confirm sends back.
                                        Iterator<String> errorKeys = errorObj.keys();
                                        ArrayList<JSONObject> errorGoods = new ArrayList<>();
                                        while (errorKeys.hasNext()) {
                                            String id = errorKeys.next();
                                            // errorId values are kept as received, and the overlay
                                            // reads goods_image and goods_name from them.
                                            JSONObject child = errorObj.optJSONObject(id);
                                            errorGoods.add(child);
                                        }
                                        Iterator<String> successKeys = successObj.keys();
                                        ArrayList<JSONObject> successGoods = new ArrayList<>();
                                        while (successKeys.hasNext()) {
                                            String id = successKeys.next();
                                            JSONObject child = successObj.optJSONObject(id);
                                            // successId entries are keyed by goods id. The key is
                                            // copied in as goods_id and num as goods_num, the two
                                            // fields Confirm reads: {"12":{"num":"3"}} becomes a
                                            // child with goods_id "12" and goods_num "3".
                                            child.put("goods_id", id);
                                            child.put("goods_num", child.optString("num"));
                                            successGoods.add(child);
                                        }
                                        showConfirmAlertDialog(errorGoods, successGoods);
                                    }
                                }
                            } else {
                                UiUtil.showToast(mContext, message);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged, and the loading display has already
                            // been hidden.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithSafe(Call call, Response response, Exception e) {
                        // Errors hide the loading display and show the generic network toast.
                        // Nothing else changes.
                        UiUtil.hideLoading(mContext);
                        UiUtil.showToast(mContext,mContext.getString(R.string.net_error));
                    }
                });
    }

}
