package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyratix.taoguo.adapter.OrderTimeAdapter;
import com.cyratix.taoguo.bean.OrderTimeBean;
import com.cyratix.taoguo.bean.ShipCouponBean;

import java.util.ArrayList;
import java.util.List;

/** The freight coupons passed in ("list"); returns RESULT_OK with "shipping_coupon_id" (0 = none). */
public class SelectShipCouponActivity extends SelectListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<ShipCouponBean> coupons = getIntent().getParcelableArrayListExtra("list");
        List<OrderTimeBean> rows = new ArrayList<>();
        if (coupons != null) {
            for (ShipCouponBean c : coupons) {
                OrderTimeBean row = new OrderTimeBean();
                row.showTime = c.shipping_coupon_name + " ¥" + c.shipping_coupon_price + "  有效期至" + c.expire_date;
                row.isCheck = c.is_select == 1;
                rows.add(row);
            }
        }
        OrderTimeAdapter adapter = new OrderTimeAdapter(rows);
        initList("选择运费券", adapter);
        adapter.setOnItemClickListener((a, v, position) -> back(coupons.get(position).shipping_coupon_id));
        showBottom("不使用运费券", v -> back(0));
    }

    private void back(int id) {
        setResult(RESULT_OK, new Intent().putExtra("shipping_coupon_id", id));
        finish();
    }
}
