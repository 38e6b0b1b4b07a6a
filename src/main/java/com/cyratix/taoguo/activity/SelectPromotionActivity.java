/*
 * Lets the user pick one full-reduction offer for the order, or none, from the list the caller put
 * in the intent. The choice is returned to the starting activity under ConfirmOrderActivity's
 * promotion request code.
 */
package com.cyratix.taoguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyratix.taoguo.bean.Discount;

import java.util.ArrayList;
import java.util.List;

/** The full reductions passed in; returns RESULT_OK with "use" and the chosen "full_id". */
public class SelectPromotionActivity extends SelectListActivity {

    public static void startActivity(Activity activity, List<Discount.FullReductionBean> list, int selectedId) {
        Intent intent = new Intent(activity, SelectPromotionActivity.class);
        // The copy is an ArrayList so the list can travel as a Serializable extra.
        intent.putExtra("list", new ArrayList<>(list));
        intent.putExtra("id", selectedId);
        activity.startActivityForResult(intent, ConfirmOrderActivity.REQUEST_CODE_PROMOTION);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Discount.FullReductionBean> list = (List<Discount.FullReductionBean>) getIntent().getSerializableExtra("list");
        // The int id becomes text for the comparison with activity_full_reduction_rule_id, e.g. 7
        // checks the rule whose id is "7".
        String selected = String.valueOf(getIntent().getIntExtra("id", 0));
        List<String> labels = new ArrayList<>();
        List<Boolean> checked = new ArrayList<>();
        for (Discount.FullReductionBean item : list) {
            labels.add(item.full_reduction_label);
            checked.add(selected.equals(item.activity_full_reduction_rule_id));
        }
        initChoices("选择满减", labels, checked, "不使用满减", position -> {
            // use is false only for the bottom button's -1, and in that case no full_id is sent.
            Intent data = new Intent().putExtra("use", position >= 0);
            if (position >= 0) {
                data.putExtra("full_id", list.get(position).activity_full_reduction_rule_id);
            }
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
