/*
 * Lists pickup points from app/community/points in a SelectListActivity list and marks the point
 * the caller passed in. A row tap closes the screen with that point's id. The map button opens
 * MapShowLocationActivity with the point's coordinates and receiver.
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

/** The community pickup points; a tap returns its "point_id" with RESULT_OK. */
public class CommunityPointsActivity extends SelectListActivity {
    /**
     * The one list shared by the adapter and both click listeners, so a position from a click
     * indexes the same bean that was drawn.
     */
    private final List<DeliveryAddrBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, so no row is marked unless a point's id is 0.
        final int pointId = getIntent().getIntExtra("point_id", 0);
        final PickPointsAdapter adapter = new PickPointsAdapter(list);
        initList("选择自提站点", adapter);
        // The id goes back with RESULT_OK, the same extra name the caller used to preselect.
        adapter.setOnItemClickListener((a, v, position) -> {
            setResult(RESULT_OK, new Intent().putExtra("point_id", list.get(position).community_point_id));
            finish();
        });
        adapter.setOnItemChildClickListener((a, v, position) -> {
            DeliveryAddrBean b = list.get(position);
            // Of the row's child views, only the map-navigation button is handled; other child
            // clicks do nothing.
            if (v.getId() != R.id.ll_nav_map) return;
            // Only the latitude text is checked for emptiness before both coordinates are parsed.
            if (TextUtils.isEmpty(b.address_dimension)) {
                UiUtil.showToast(mContext, "地址经纬度为空");
            } else {
                MapShowLocationActivity.startMapPage(mContext, Double.parseDouble(b.address_dimension), Double.parseDouble(b.address_longitude),
                        b.community_address_name, b.community_address, b.community_point_reciver_name, b.community_point_reciver_phone);
            }
        });
        // Each point is marked when its id matches pointId, and its community name and address are
        // copied into the bean's address and dlyp_address fields before the rows are shown.
        loadAddrs("app/community/points", new HashMap<>(), data -> {
            for (DeliveryAddrBean b : data) {
                b.isCheck = b.community_point_id == pointId;
                b.address = b.community_address_name;
                b.dlyp_address = b.community_address;
            }
            // Rows are appended, not replaced, so the list grows with each delivery from
            // loadAddrs.
            list.addAll(data);
            adapter.notifyDataSetChanged();
        });
    }
}
