/*
 * Receives the result from the pay mini-program. It reads the JSON extMsg, maps the pay_code to
 * PayUtil's flag for that channel, and posts a PayEvent with the flag and result code on the
 * default EventBus. The activity closes as soon as the intent has been handed over.
 */
package com.cyratix.taoguo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cyratix.taoguo.event.PayEvent;
import com.cyratix.taoguo.util.payutils.PayUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The pay mini-program's answer. Its extMsg is JSON with the pay_code it was opened with and
 * code 1 paid, 0 failed, -1 cancelled; the pay code picks the PayEvent type PayUtil waits for.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent passes the result to onResp below; finishing right after keeps this
        // activity from staying on screen.
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only mini-program launch results are handled; any other response is ignored.
        if (!(resp instanceof WXLaunchMiniProgram.Resp)) {
            return;
        }
        try {
            JSONObject ext = new JSONObject(((WXLaunchMiniProgram.Resp) resp).extMsg);
            int type;
            switch (ext.optString("pay_code")) {
                case "un_wxpay": type = PayUtil.FLAG_UNION_WX; break;
                case "yee_wxpay": type = PayUtil.FLAG_YEE_WX; break;
                case "icbc_wxpay": type = PayUtil.FLAG_ICBC_WX; break;
                // An unknown or missing pay_code posts nothing, so no PayEvent is sent for it.
                default: return;
            }
            // A missing code is sent as -1, the same value as cancelled.
            EventBus.getDefault().post(new PayEvent(type, ext.optInt("code", -1)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
