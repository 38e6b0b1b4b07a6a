/*
 * Lets the user pick one shipping coupon from the parcelable list in the intent, pre-checking the
 * coupons whose is_select is 1, and returns the chosen id.
 */
package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyratix.taoguo.bean.ShipCouponBean;

import java.util.ArrayList;
import java.util.List;

/** The freight coupons passed in ("list"); returns RESULT_OK with "shipping_coupon_id" (0 = none). */
public class SelectShipCouponActivity extends SelectListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<ShipCouponBean> coupons = getIntent().getParcelableArrayListExtra("list");
        List<String> labels = new ArrayList<>();
        List<Boolean> checked = new ArrayList<>();
        // With no list, only the bottom button shows, and it returns 0.
        if (coupons != null) {
            for (ShipCouponBean c : coupons) {
                // Each row reads as the name, then " ¥" with the price, then two spaces, then 有效期至
                // and the expiry text.
                labels.add(c.shipping_coupon_name + " ¥" + c.shipping_coupon_price + "  有效期至" + c.expire_date);
                checked.add(c.is_select == 1);
            }
        }
        initChoices("选择运费券", labels, checked, "不使用运费券", position -> {
            setResult(RESULT_OK, new Intent().putExtra("shipping_coupon_id", position >= 0 ? coupons.get(position).shipping_coupon_id : 0));
            finish();
        });
    }
}
