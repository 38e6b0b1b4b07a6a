/*
 * Passes WeChat's payment callback on to the rest of the app. onCreate hands the launching intent
 * to the WeChat SDK with this activity as the handler, then finishes at once, so the activity
 * shows no screen of its own. onResp posts a PayEvent to the default EventBus, for whichever
 * subscriber waits on the payment result.
 */
package com.cyratix.taoguo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cyratix.taoguo.event.PayEvent;
import com.cyratix.taoguo.util.payutils.PayUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/** WeChat's pay answer: errCode 0 paid, -1 failed, -2 cancelled, handed to PayUtil as type 0. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are forwarded. A response of any other type is dropped, and no event
        // is posted for it.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new PayEvent(PayUtil.FLAG_WX, resp.errCode));
        }
    }
}
