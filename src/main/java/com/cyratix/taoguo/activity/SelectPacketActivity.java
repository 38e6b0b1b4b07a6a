package com.cyratix.taoguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyratix.taoguo.adapter.OrderTimeAdapter;
import com.cyratix.taoguo.bean.Discount;
import com.cyratix.taoguo.bean.OrderTimeBean;

import java.util.ArrayList;
import java.util.List;

/** The red packets passed in; returns RESULT_OK with "use" and the chosen "packet_id". */
public class SelectPacketActivity extends SelectListActivity {

    public static void startActivity(Activity activity, List<Discount.RpacketBean> list, int selectedId) {
        Intent intent = new Intent(activity, SelectPacketActivity.class);
        intent.putExtra("list", new ArrayList<>(list));
        intent.putExtra("id", selectedId);
        activity.startActivityForResult(intent, ConfirmOrderActivity.REQUEST_CODE_RED_PACKET);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Discount.RpacketBean> list = (List<Discount.RpacketBean>) getIntent().getSerializableExtra("list");
        String selected = String.valueOf(getIntent().getIntExtra("id", 0));
        List<OrderTimeBean> rows = new ArrayList<>();
        for (Discount.RpacketBean p : list) {
            OrderTimeBean row = new OrderTimeBean();
            row.showTime = p.red_packet_label;
            row.isCheck = selected.equals(p.rpacket_id);
            rows.add(row);
        }
        OrderTimeAdapter adapter = new OrderTimeAdapter(rows);
        initList("选择红包", adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            setResult(RESULT_OK, new Intent().putExtra("use", true).putExtra("packet_id", list.get(position).rpacket_id));
            finish();
        });
        showBottom("不使用红包", v -> {
            setResult(RESULT_OK, new Intent().putExtra("use", false));
            finish();
        });
    }
}
