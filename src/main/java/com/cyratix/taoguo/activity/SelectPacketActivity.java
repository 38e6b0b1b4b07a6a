/*
 * Lets the user pick one red packet for the order being confirmed, or none. The caller's list
 * travels in the intent and is shown through initChoices. The choice is returned to the starting
 * activity under ConfirmOrderActivity's red-packet request code.
 */
package com.cyratix.taoguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyratix.taoguo.bean.Discount;

import java.util.ArrayList;
import java.util.List;

/** The red packets passed in; returns RESULT_OK with "use" and the chosen "packet_id". */
public class SelectPacketActivity extends SelectListActivity {

    public static void startActivity(Activity activity, List<Discount.RpacketBean> list, int selectedId) {
        Intent intent = new Intent(activity, SelectPacketActivity.class);
        // Copied into an ArrayList so the list can go into the intent as a Serializable; its
        // elements must be serializable too.
        intent.putExtra("list", new ArrayList<>(list));
        intent.putExtra("id", selectedId);
        activity.startActivityForResult(intent, ConfirmOrderActivity.REQUEST_CODE_RED_PACKET);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Discount.RpacketBean> list = (List<Discount.RpacketBean>) getIntent().getSerializableExtra("list");
        // The int id is turned into text to compare with rpacket_id, e.g. 12 becomes "12" and
        // checks the packet whose id equals "12".
        String selected = String.valueOf(getIntent().getIntExtra("id", 0));
        List<String> labels = new ArrayList<>();
        List<Boolean> checked = new ArrayList<>();
        for (Discount.RpacketBean item : list) {
            labels.add(item.red_packet_label);
            checked.add(selected.equals(item.rpacket_id));
        }
        initChoices("选择红包", labels, checked, "不使用红包", position -> {
            Intent data = new Intent().putExtra("use", position >= 0);
            if (position >= 0) {
                data.putExtra("packet_id", list.get(position).rpacket_id);
            }
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
