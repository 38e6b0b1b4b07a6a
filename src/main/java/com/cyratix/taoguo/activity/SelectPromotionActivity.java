package com.cyratix.taoguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyratix.taoguo.adapter.OrderTimeAdapter;
import com.cyratix.taoguo.bean.Discount;
import com.cyratix.taoguo.bean.OrderTimeBean;

import java.util.ArrayList;
import java.util.List;

/** The full reductions passed in; returns RESULT_OK with "use" and the chosen "full_id". */
public class SelectPromotionActivity extends SelectListActivity {

    public static void startActivity(Activity activity, List<Discount.FullReductionBean> list, int selectedId) {
        Intent intent = new Intent(activity, SelectPromotionActivity.class);
        intent.putExtra("list", new ArrayList<>(list));
        intent.putExtra("id", selectedId);
        activity.startActivityForResult(intent, ConfirmOrderActivity.REQUEST_CODE_PROMOTION);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Discount.FullReductionBean> list = (List<Discount.FullReductionBean>) getIntent().getSerializableExtra("list");
        String selected = String.valueOf(getIntent().getIntExtra("id", 0));
        List<OrderTimeBean> rows = new ArrayList<>();
        for (Discount.FullReductionBean f : list) {
            OrderTimeBean row = new OrderTimeBean();
            row.showTime = f.full_reduction_label;
            row.isCheck = selected.equals(f.activity_full_reduction_rule_id);
            rows.add(row);
        }
        OrderTimeAdapter adapter = new OrderTimeAdapter(rows);
        initList("选择满减", adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            setResult(RESULT_OK, new Intent().putExtra("use", true).putExtra("full_id", list.get(position).activity_full_reduction_rule_id));
            finish();
        });
        showBottom("不使用满减", v -> {
            setResult(RESULT_OK, new Intent().putExtra("use", false));
            finish();
        });
    }
}
