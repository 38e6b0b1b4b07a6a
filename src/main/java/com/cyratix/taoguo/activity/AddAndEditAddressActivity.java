package com.cyratix.taoguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/** Saves a new address on the server and returns its id (result code 0, int "address"). */
public class AddAndEditAddressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initTitleBar("新增收货地址");
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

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
        UiUtil.showLoading(mContext);
        NetUtil.post(mContext, "app/address/save", params).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                UiUtil.hideLoading(mContext);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(body);
                } catch (Exception ignored) {
                }
                if (obj != null && obj.optInt("code") == 200) {
                    setResult(0, new Intent().putExtra("address", obj.optJSONObject("data").optInt("address_id")));
                    finish();
                } else {
                    UiUtil.showToast(mContext, obj == null ? getString(R.string.net_error) : obj.optString("message"));
                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
                UiUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }
}
