/*
 * Opens a store page from a store_id extra. onCreate fetches app/store/detail once, and the reply
 * supplies the title and the categorised goods handed to the adapter. HomeCartView draws the cart
 * count at start and again whenever an UpdateCartNumEvent arrives on the bus. For that, the screen
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.cyratix.taoguo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.StoreGoodsFirstAdapter;
import com.cyratix.taoguo.bean.StoreDetailBean;
import com.cyratix.taoguo.event.UpdateCartNumEvent;
import com.cyratix.taoguo.module.home.widget.HomeCartView;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/** A store's page: its goods by category, with the cart to add them to. */
public class ShopNewActivity extends BaseActivity {
    private StoreGoodsFirstAdapter adapter;
    private TextView tv_car_num, tv_title, tv_empty;

    /**
     * The store id is passed as a string extra, and getData sends it unchanged as the store_id
     * parameter.
     */
    public static void startActivity(Context context, String storeId) {
        context.startActivity(new Intent(context, ShopNewActivity.class).putExtra("store_id", storeId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_cart_list);
        initTitleBar("店铺");
        tv_title = findViewById(R.id.tv_title);
        tv_car_num = findViewById(R.id.tv_car_num);
        tv_empty = findViewById(R.id.tv_empty);
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this layout's cart count and cart icon views.
        adapter = new StoreGoodsFirstAdapter(tv_car_num, findViewById(R.id.iv_car));
        rv.setAdapter(adapter);
        // Paired with the unregister in onDestroy; until then the registered screen keeps
        // receiving cart events.
        EventBus.getDefault().register(this);
        getData();
        HomeCartView.showCartNum(mContext, tv_car_num);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartChanged(UpdateCartNumEvent event) {
        HomeCartView.showCartNum(mContext, tv_car_num);
    }

    private void getData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("store_id", getIntent().getStringExtra("store_id"));
        UiUtil.showLoading(mContext);
        NetUtil.get(mContext, "app/store/detail", map).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String s, Call call, Response response, boolean isCache) {
                UiUtil.hideLoading(mContext);
                try {
                    JSONObject json = new JSONObject(s);
                    // A non-200 reply shows the server's message in the empty text view and leaves
                    // the list as it is.
                    if (json.optInt("code") != 200) {
                        tv_empty.setText(json.optString("message"));
                        tv_empty.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Parsing errors and a missing data key land in the catch and show the network
                    // error toast.
                    StoreDetailBean bean = new Gson().fromJson(json.getJSONObject("data").toString(), StoreDetailBean.class);
                    tv_title.setText(bean.store_name);
                    adapter.setNewData(bean.list_type);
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
