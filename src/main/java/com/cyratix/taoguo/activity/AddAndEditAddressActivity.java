/*
 * A form screen: it collects five trimmed fields, posts them through postForm, and returns the new
 * address id to the caller.
 */
package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.cyratix.taoguo.R;

import java.util.HashMap;
import java.util.Map;

/** Saves a new address on the server and returns its id (result code 0, int "address"). */
public class AddAndEditAddressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initTitleBar("新增收货地址");
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    /**
     * Gives the trimmed text of the field with this id; each of the five form values comes through
     * here.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void save() {
        Map<String, String> params = new HashMap<>();
        params.put("true_name", text(R.id.et_true_name));
        params.put("mob_phone", text(R.id.et_mob_phone));
        params.put("shopname", text(R.id.et_shopname));
        params.put("area_info", text(R.id.et_area_info));
        params.put("address", text(R.id.et_address));
        // postForm calls this only on code 200. If data or address_id is missing, the
        // JSONException is caught by postForm, which shows the network-error toast and leaves the
        // screen open.
        postForm("app/address/save", params, root -> {
            // Result code 0 is the value of RESULT_CANCELED, so a caller has to test for 0, not
            // RESULT_OK, to read the id.
            setResult(0, new Intent().putExtra("address", root.getJSONObject("data").getInt("address_id")));
            finish();
        });
    }
}
