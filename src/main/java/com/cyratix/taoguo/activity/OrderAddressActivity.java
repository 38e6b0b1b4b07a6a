/*
 * Lists the member's delivery addresses from app/address/list in the shared select-list layout,
 * and marks the row whose address_id matches the address_id extra as checked. When the screen is
 * opened with from set to "order", the title asks for a choice and a tap hands that row back to
 * the caller.
 */
package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyratix.taoguo.adapter.OrderAddrAdapter;
import com.cyratix.taoguo.bean.DeliveryAddrBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The member's addresses. With from="order" a tap returns the address (result code 0, "address"). */
public class OrderAddressActivity extends SelectListActivity {
    private final List<DeliveryAddrBean> list = new ArrayList<>();
    private OrderAddrAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String from = getIntent().getStringExtra("from");
        final int addressId = getIntent().getIntExtra("address_id", 0);
        adapter = new OrderAddrAdapter(list, from);
        initList("order".equals(from) ? "选择收货地址" : "收货地址", adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            // Outside the order flow the rows are for display only, so a tap does nothing.
            if (!"order".equals(from)) return;
            setResult(0, new Intent().putExtra("address", list.get(position)));
            finish();
        });
        loadAddrs("app/address/list", new HashMap<>(), data -> {
            for (DeliveryAddrBean b : data) b.isCheck = b.address_id == addressId;
            list.addAll(data);
            adapter.notifyDataSetChanged();
        });
    }
}
