/*
 * Shows the pickup stations from app/dlyp/list, marks the one whose dlyp_id matches the dlyp_id
 * extra, and returns a tapped station in the result intent. A tap on a row's navigation part opens
 * the map page with the station's coordinates instead.
 */
package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.PickPointsAdapter;
import com.cyratix.taoguo.bean.DeliveryAddrBean;
import com.cyratix.taoguo.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The pickup stations; a tap returns the station (result code 0, "address"). */
public class SelectPickStationActivity extends SelectListActivity {
    private final List<DeliveryAddrBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int dlypId = getIntent().getIntExtra("dlyp_id", 0);
        final PickPointsAdapter adapter = new PickPointsAdapter(list);
        initList("选择自提点", adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            setResult(0, new Intent().putExtra("address", list.get(position)));
            finish();
        });
        adapter.setOnItemChildClickListener((a, v, position) -> {
            DeliveryAddrBean b = list.get(position);
            // Child clicks on any other view are ignored.
            if (v.getId() != R.id.ll_nav_map) return;
            // When address_dimension is empty the map is not opened, and a toast says the
            // coordinates are missing.
            if (TextUtils.isEmpty(b.address_dimension)) {
                UiUtil.showToast(mContext, "地址经纬度为空");
            } else {
                MapShowLocationActivity.startMapPage(mContext, Double.parseDouble(b.address_dimension), Double.parseDouble(b.address_longitude), b.address, b.dlyp_address);
            }
        });
        loadAddrs("app/dlyp/list", new HashMap<>(), data -> {
            // The extra defaults to 0, so with no dlyp_id only a station whose dlyp_id is 0 is
            // checked.
            for (DeliveryAddrBean b : data) b.isCheck = b.dlyp_id == dlypId;
            list.addAll(data);
            adapter.notifyDataSetChanged();
        });
    }
}
